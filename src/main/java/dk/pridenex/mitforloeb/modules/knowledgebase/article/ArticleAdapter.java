/*
 * Binds a list of Article objects to RecyclerView rows, inflating one row layout per holder and
 * filling its title from the article at the bound position. The list passed to the constructor is
 * held by reference and is the only source for both the item count and the bound data.
 */
package dk.pridenex.mitforloeb.modules.knowledgebase.article;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.pridenex.mitforloeb.R;
import dk.pridenex.mitforloeb.modules.knowledgebase.domain.Article;

import java.util.Collections;
import java.util.List;

class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ArticleViewHolder> {

    private LayoutInflater inflater;
    /**
     * Starts as an empty list, but the constructor always replaces it with the caller's list, so a
     * null argument fails later in getItemCount.
     */
    private List<Article> articleList = Collections.emptyList();

    ArticleAdapter(Context context, List<Article> articleList) {
        inflater = LayoutInflater.from(context);
        this.articleList = articleList;
    }

    public void delete(int position) {
        notifyItemRemoved(position);
    }

    @Override
    public ArticleAdapter.ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.knowledgebase_row_article, parent, false);
        return new ArticleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        // RecyclerView passes positions below getItemCount, so the position indexes the list
        // directly.
        Article current = articleList.get(position);
        holder.articleTitle.setText(current.getTitle());
    }

    @Override
    public int getItemCount() {
        return articleList.size();
    }

    class ArticleViewHolder extends RecyclerView.ViewHolder {

        TextView articleTitle;

        ArticleViewHolder(View itemView) {
            super(itemView);

            // The TextView is looked up once per holder, so each bind only sets text on the cached
            // view.
            articleTitle = itemView.findViewById(R.id.article_title);
        }
    }
}
