/*
 * Fills a RecyclerView with rows built from a list of MenuItem objects, each row showing a title,
 * an optional numeric badge and an icon. setItems swaps the whole list and redraws every row,
 * while delete removes one row in place. onBindViewHolder reads the list when each row is bound,
 * so the list the adapter holds is the one on screen.
 */
package dk.pridenex.mitforloeb.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.pridenex.mitforloeb.R;
import dk.pridenex.mitforloeb.modules.patient_group.domain.MenuItem;

import java.util.Collections;
import java.util.List;

public class MenuItemAdapter extends RecyclerView.Adapter<MenuItemAdapter.MyViewHolder> {
    /**
     * Starts empty so getItemCount returns 0 until setItems is called.
     */
    private List<MenuItem> drawerItems = Collections.emptyList();
    private LayoutInflater inflater;

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView rowIcon;
        TextView rowTitle;
        TextView rowBadge;

        public MyViewHolder(View itemView) {
            super(itemView);
            rowIcon = itemView.findViewById(R.id.topic_icon);
            rowTitle = itemView.findViewById(R.id.topic_title);
            rowBadge = itemView.findViewById(R.id.menu_item_badge);
        }
    }

    public MenuItemAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * The list is kept by reference, so a later delete also removes the item from the caller's
     * list.
     */
    public void setItems(List<MenuItem> items) {
        this.drawerItems = items;
        notifyDataSetChanged();
    }

    /**
     * position must be a valid index in the current list; notifyItemRemoved lets the view animate
     * that one row instead of rebinding all of them.
     */
    public void delete(int position){
        drawerItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.menu_item_with_badge, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MenuItem menuItem = drawerItems.get(position);
        holder.rowTitle.setText(menuItem.getTitle());
        // A badge shows only for a count above zero, e.g. 3 shows "3"; zero, a negative count or
        // missing options hide it with INVISIBLE, which keeps its layout space so titles stay
        // aligned.
        if(menuItem.getOptions() != null && menuItem.getOptions().getBadge() > 0 ){
            holder.rowBadge.setText(""+menuItem.getOptions().getBadge());
            holder.rowBadge.setVisibility(View.VISIBLE);
        } else {
            holder.rowBadge.setVisibility(View.INVISIBLE);
        }
        // An icon file wins over an icon resource; with neither, the drawable is cleared so a
        // recycled row does not keep the previous item's icon.
        if(menuItem.getIconFile() != null){
            try {
                Bitmap myBitmap = BitmapFactory.decodeFile(menuItem.getIconFile().getPath());
                holder.rowIcon.setImageBitmap(myBitmap);
            }catch (Exception e){
                e.printStackTrace();
                Log.e("Menu Drawer", "No Icon Found");
            }
        } else if(menuItem.getIconResource() != null){
            holder.rowIcon.setImageResource(menuItem.getIconResource());
        } else {
            holder.rowIcon.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return drawerItems.size();
    }


}
