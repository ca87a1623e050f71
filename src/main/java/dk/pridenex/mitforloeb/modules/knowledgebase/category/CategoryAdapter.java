/*
 * Shows knowledge base categories as rows with a title and an optional icon read from the current
 * patient group's file cache. A tap on a title asks FragmentController to open the article
 * selector for that category. Each bind copies the row's pathway index and list position into its
 * holder. The click listener is created once per holder, so it reads the values of whichever row
 * the holder shows at that moment.
 */
package dk.pridenex.mitforloeb.modules.knowledgebase.category;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import dk.pridenex.mitforloeb.R;
import dk.pridenex.mitforloeb.controllers.FragmentController;
import dk.pridenex.mitforloeb.modules.knowledgebase.domain.Category;
import dk.pridenex.model.User;

import java.io.File;
import java.util.Collections;
import java.util.List;

class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private LayoutInflater inflater;
    /**
     * Kept as a FragmentActivity because it supplies the files directory for icon paths and is
     * handed to FragmentController on click.
     */
    private FragmentActivity context;
    private List<Category> categoryList = Collections.emptyList();

    CategoryAdapter(FragmentActivity context, List<Category> categoryList) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.categoryList = categoryList;
    }

    /**
     * Removes from the backing list before notifying, so the item count already matches when
     * RecyclerView reacts; the position must lie within the list.
     */
    public void delete(int position) {
        categoryList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public CategoryAdapter.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.knowledgebase_row_category, parent, false);
        return new CategoryAdapter.CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryAdapter.CategoryViewHolder holder, int incremental_position) {
        Category current = categoryList.get(incremental_position);

        String currentPatientGroupCode = User.Factory.getCurrent().getCurrentPatientGroupCode();
        holder.categoryTitle.setText(current.getTitle());
        holder.pathwayIndex = current.getPathwayIndex();
        // The category index is the row's position in this list, not a field of Category. It is
        // passed on as categoryIndex on click, e.g. the third row opens category 2 of its pathway.
        holder.categoryIndex = incremental_position;

        // The path is rebuilt on each bind from the app files directory, the patient group code
        // and the category id. For example, id 7 gives file_cache/icons/category-7.png under that
        // group's folder.
        File img_file = new File(context.getFilesDir() + "/" + currentPatientGroupCode + "/file_cache/icons/category-" + current.getId() + ".png");

        // Visibility is set in both branches because holders are reused; without GONE, a recycled
        // row would keep the previous category's icon.
        if (img_file.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(img_file.getPath());
            holder.categoryIcon.setVisibility(View.VISIBLE);
            holder.categoryIcon.setImageBitmap(myBitmap);
        } else {
            holder.categoryIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView categoryTitle;
        ImageView categoryIcon;
        int categoryIndex;
        int pathwayIndex;
        String title, filename;

        CategoryViewHolder(View itemView) {
            super(itemView);
            categoryTitle = itemView.findViewById(R.id.category_title);
            categoryIcon = itemView.findViewById(R.id.category_icon);
            /*
             * When Category is clicked, an ArticleSelectorFragment with the
             * chosen category will be launched.
             */
            categoryTitle.setOnClickListener(new View.OnClickListener() {
                // Title and filename are read at click time, so the title is the text currently
                // shown and the filename is whatever knowledge base FragmentController holds then.
                @Override
                public void onClick(View view) {
                    // Get category title
                    title = categoryTitle.getText().toString();

                    // Get name of json file from FragmentController
                    filename = FragmentController.get().getCurrentKnowledgeBaseFilename();

                    FragmentController.get().displayArticleSelectorFragment(context, title, filename, pathwayIndex, categoryIndex, true);
                }
            });
        }
    }

}
