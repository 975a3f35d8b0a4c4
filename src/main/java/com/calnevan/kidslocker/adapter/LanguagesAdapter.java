/*
 * Binds each Language to a row showing its flag and name. It marks the row whose id equals
 * selectedId through the view's selected state, and passes the tapped Language to the
 * RecylerViewItemClick.
 */
package com.calnevan.kidslocker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calnevan.kidslocker.R;
import com.calnevan.kidslocker.model.Language;
import com.calnevan.kidslocker.utils.RecylerViewItemClick;

import java.util.List;

/** The languages as flag and name; the one with the selected id is marked, a tap picks one. */
public class LanguagesAdapter extends RecyclerView.Adapter<LanguagesAdapter.ViewHolder> {

    private final Context context;
    /**
     * The caller's list is kept by reference, so its order is the display order.
     */
    private final List<Language> languages;
    /**
     * Fixed at construction: a tap does not move the mark; only the callback hears about it.
     */
    private final int selectedId;
    private final RecylerViewItemClick itemClick;

    public LanguagesAdapter(Context context, List<Language> languages, int selectedId,
                            RecylerViewItemClick itemClick) {
        this.context = context;
        this.languages = languages;
        this.selectedId = selectedId;
        this.itemClick = itemClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_language, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Language language = languages.get(position);
        holder.imgFlag.setImageResource(language.getFlagDrawable());
        holder.txtName.setText(language.getName());
        // Set on every bind, so a recycled row that was marked for another language gets cleared.
        holder.itemView.setSelected(language.getId() == selectedId);
        // The listener is replaced on each bind and captures this position's Language, so a
        // recycled row reports its current item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.onItemClick(language);
            }
        });
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgFlag;
        final TextView txtName;

        ViewHolder(View itemView) {
            super(itemView);
            imgFlag = itemView.findViewById(R.id.img_flag);
            txtName = itemView.findViewById(R.id.txt_language_name);
        }
    }
}
