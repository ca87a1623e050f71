/*
 * Shows a list of HandedArticle objects in a RecyclerView, one row per article, filling in only
 * the article title. The constructor keeps the caller's list as given, so getItemCount and
 * onBindViewHolder read it as it stands at each call, and each row is bound by indexing that list
 * with the adapter position.
 */
package dk.pridenex.mitforloeb.modules.handed_articles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.pridenex.mitforloeb.R;
import dk.pridenex.model.HandedArticle;

import java.util.List;

public class HandedArticlesAdapter extends RecyclerView.Adapter<HandedArticlesAdapter.HandedArticleViewHolder> {

    private LayoutInflater inflater;
    /**
     * The list passed to the constructor, stored by reference without copying; every adapter
     * position indexes straight into it.
     */
    List<HandedArticle> articleList;


    public HandedArticlesAdapter(Context context, List<HandedArticle> articleList) {
        inflater = LayoutInflater.from(context);
        this.articleList = articleList;
    }

    /**
     * Notifies the RecyclerView that the row at position was removed; articleList itself is not
     * changed here.
     */
    public void delete(int position) {
        notifyItemRemoved(position);
    }

    @Override
    public HandedArticlesAdapter.HandedArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to parent itself.
        View view = inflater.inflate(R.layout.knowledgebase_row_article, parent, false);
        HandedArticlesAdapter.HandedArticleViewHolder viewHolder = new HandedArticlesAdapter.HandedArticleViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(HandedArticlesAdapter.HandedArticleViewHolder holder, int position) {

        //Load article.
        HandedArticle article = articleList.get(position);

        //Set article title.
        holder.articleTitle.setText(article.getArticleTitle());

    }

    @Override
    public int getItemCount() {
        return articleList.size();
    }


    /**
     * Looks up the title TextView once when the row is created, so each bind only sets text
     * instead of searching the view tree again.
     */
    class HandedArticleViewHolder extends RecyclerView.ViewHolder {

        TextView articleTitle;

        public HandedArticleViewHolder(View itemView) {
            super(itemView);

            //Sets the view objects.
            articleTitle = itemView.findViewById(R.id.article_title);

        }
    }
}
