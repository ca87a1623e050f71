/*
 * Carries one MandatoryArticle as an EventBus event; InformedConcentFragment handles it by
 * removing the sticky event and opening the next unread article, without reading the carried
 * article.
 */
package dk.pridenex.mitforloeb.modules.informed_concent;

import dk.pridenex.model.MandatoryArticle;

public class MandatoryArticleCallBack {

    private MandatoryArticle mandatoryArticle;

    public MandatoryArticleCallBack(MandatoryArticle mandatoryArticle) {
        this.mandatoryArticle = mandatoryArticle;
    }

    public MandatoryArticle getMandatoryArticle() {
        return mandatoryArticle;
    }

    public void setMandatoryArticle(MandatoryArticle mandatoryArticle) {
        this.mandatoryArticle = mandatoryArticle;
    }
}
