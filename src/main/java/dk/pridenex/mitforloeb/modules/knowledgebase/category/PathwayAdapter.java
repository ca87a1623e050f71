/*
 * Lists knowledge base pathways, each row showing the pathway title above a nested RecyclerView of
 * its categories. Category lists are loaded once in the constructor, one per pathway. They are
 * kept in a list parallel to the pathway list, so both are indexed by the same position.
 */
package dk.pridenex.mitforloeb.modules.knowledgebase.category;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.pridenex.mitforloeb.R;
import dk.pridenex.mitforloeb.modules.knowledgebase.domain.Category;
import dk.pridenex.mitforloeb.modules.knowledgebase.domain.Pathway;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PathwayAdapter extends RecyclerView.Adapter<PathwayAdapter.ViewHolder> {
    public PathwayAdapter(FragmentActivity context, List<Pathway> list, String currentPatientGroupCode, String filename) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;

        // The category list for each pathway is loaded with that pathway's position in the given
        // list, e.g. the second pathway loads categories for index 1; the loop variable itself is
        // not read.
        categoryListsHolder = new ArrayList<>();
        int incrementalIndex = 0;
        for (Pathway pathway : list) {
            categoryListsHolder.add(new Category().getKnowledgeBaseCategories(incrementalIndex, currentPatientGroupCode, filename));
            incrementalIndex++;
        }
    }

    private List<Pathway> list = Collections.emptyList();
    private LayoutInflater inflater;
    private List<List<Category>> categoryListsHolder;
    private FragmentActivity context;

    /**
     * Removes from both lists so they stay parallel. Removing from only one would bind later rows
     * to another pathway's categories.
     */
    public void delete(int position) {list.remove(position); categoryListsHolder.remove(position); notifyItemRemoved(position);}

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.knowledgebase_row_pathway, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Pathway current = list.get(position);
        holder.title.setText(current.getTitle());

        List<Category> categoryList = categoryListsHolder.get(position);
        // A new CategoryAdapter and layout manager are set on every bind, so a recycled row's
        // nested list is replaced rather than reused.
        holder.categoryRecyclerView.setAdapter(new CategoryAdapter(context, categoryList));
        holder.categoryRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }
    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        RecyclerView categoryRecyclerView;

        public ViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.pathway_title);
            categoryRecyclerView = itemView.findViewById(R.id.category_list);
        }
    }
}
