/*
 * Shows each mandatory article as a row with its title, a read-status text and a coloured strip. A
 * read article shows "Læst D." followed by its readAt formatted by DateUtil and a white strip; an
 * unread one shows a fixed not-read text and the primary colour. The list is held by reference, so
 * order and readAt come from the caller's list at bind time.
 */
package dk.pridenex.mitforloeb.modules.informed_concent;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import dk.pridenex.mitforloeb.R;
import dk.pridenex.mitforloeb.util.DateUtil;
import dk.pridenex.model.MandatoryArticle;

import java.util.Date;
import java.util.List;

public class MandatoryArticlesAdapter extends RecyclerView.Adapter<MandatoryArticlesAdapter.MandatoryArticlesViewHolder> {

    /**
     * Kept so colorPrimary can be resolved through ContextCompat each time an unread row is bound.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<MandatoryArticle> mandatoryArticlesList;
    private static final String TAG = "MandatoryArticlesAdapter";

    public MandatoryArticlesAdapter(Context context, List<MandatoryArticle> mandatoryArticlesList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mandatoryArticlesList = mandatoryArticlesList;
    }

    @Override
    public MandatoryArticlesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.informed_concent_row_mandatory_article, parent, false);
        return new MandatoryArticlesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MandatoryArticlesViewHolder holder, int position) {
        MandatoryArticle current = mandatoryArticlesList.get(position);
        String currentName = current.getTitle();

        /** Article title holder*/
        holder.txtMandatoryArticleTitle.setText(currentName);

        /** Read status holder*/
        Date readAt = current.getReadAt();
        // Both branches set text and background because recycled holders keep the previous row's
        // values; a holder reused from a read row would otherwise keep its white strip.
        if (readAt != null){
            holder.txtMandatoryArticleRead.setText("Læst D. " + DateUtil.formatDateTime(readAt));
            holder.readColor.setBackgroundColor(Color.WHITE);
        } else {
            holder.txtMandatoryArticleRead.setText("Ikke læst endnu");
            holder.readColor.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }

    }

    @Override
    public int getItemCount() {
        return mandatoryArticlesList.size();
    }

    /**
     * Caches the title, read-status and colour-strip views found once per inflated row.
     */
    public class MandatoryArticlesViewHolder extends RecyclerView.ViewHolder {
        TextView txtMandatoryArticleTitle;
        TextView txtMandatoryArticleRead;
        LinearLayout readColor;

        public MandatoryArticlesViewHolder(View itemView) {
            super(itemView);
            txtMandatoryArticleTitle = itemView.findViewById(R.id.txtMandatoryArticleTitle);
            txtMandatoryArticleRead = itemView.findViewById(R.id.txtMandatoryRead);
            readColor = itemView.findViewById(R.id.linearLayoutReadColor);
        }
    }
}
