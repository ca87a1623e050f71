/*
 * Shows a list of InformedConsent records as rows that carry only the consent title. The adapter
 * reads the list it was given at each count and bind, without copying it; InformedConsentsFragment
 * reloads by building a new adapter around a new list rather than changing this one.
 */
package dk.pridenex.mitforloeb.modules.informed_concent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.pridenex.mitforloeb.R;
import dk.pridenex.model.InformedConsent;

import java.util.List;

public class InformedConcentAdapter extends RecyclerView.Adapter<InformedConcentAdapter.InformedConceptViewHolder> {

    /**
     * Held by reference; positions handed to onBindViewHolder index into it, so they must stay
     * below its size as reported by getItemCount.
     */
    private List<InformedConsent> informedConsentList;
    private LayoutInflater inflater;

    public InformedConcentAdapter(Context context, List<InformedConsent> informedConsentList) {
        this.informedConsentList = informedConsentList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public InformedConceptViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.informed_concent_row_informed_concents, parent, false);
        return new InformedConceptViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InformedConceptViewHolder holder, int position) {
        InformedConsent current = informedConsentList.get(position);

        /** Title Set**/
        holder.txtInformedConcentTitle.setText(current.getTitle());

    }

    @Override
    public int getItemCount() {
        return informedConsentList.size();
    }

    /**
     * Keeps the title TextView found in the row layout so binding only has to set the text.
     */
    public class InformedConceptViewHolder extends RecyclerView.ViewHolder {

        TextView txtInformedConcentTitle;

        public InformedConceptViewHolder(View itemView) {
            super(itemView);
            txtInformedConcentTitle = itemView.findViewById(R.id.txtInformedConcentsRowTitle);
        }
    }
}
