/*
 * Shows a row of color swatches from an array of color strings and marks one as selected. Each
 * bound swatch takes its fill from Color.parseColor. It gets a grey backing when its string equals
 * the selected one, and a click handler that reports its position to the ColorListener.
 * setSelectedColor stores the new choice and rebinds every row, so only matching swatches stay
 * highlighted.
 */
package app.gadget.videopename.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.gadget.videopename.R;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorHolder> {

    /**
     * Each entry must be a string Color.parseColor accepts, such as "#ff0000"; an invalid one
     * throws when its row binds.
     */
    String[] colors;
    Context context;
    ColorListener listener;
    /**
     * Null until setSelectedColor is called, and while it is null no swatch is marked.
     */
    private String selectedColor;

    public ColorAdapter(Context context, ColorListener listener, String[] colors) {
        this.context = context;
        this.listener = listener;
        this.colors = colors;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(ColorHolder viewHolder, int i) {
        bindColor(viewHolder, i);
    }

    public void bindColor(final ColorHolder holder, final int position) {
        holder.colorView.setBackgroundColor(Color.parseColor(colors[position]));

        // Matching is exact string equality, so "#FF0000" and "#ff0000" count as different, and
        // equal duplicates in the array are all highlighted.
        if (selectedColor != null && selectedColor.equals(colors[position])) {
            holder.selectedView.setBackgroundColor(Color.parseColor("#ffcccccc"));
        } else {
            holder.selectedView.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        holder.colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the index is passed out, not the color string.
                listener.onColorClick(position);
            }
        });
    }

    public void setSelectedColor(String color) {
        this.selectedColor = color;
        // A full refresh is needed because the old highlighted row must be redrawn white as well
        // as the new one grey.
        notifyDataSetChanged();
    }

    public ColorHolder createHolder(ViewGroup parent, int viewType) {
        return new ColorHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color, parent, false));
    }

    public interface ColorListener {
        void onColorClick(int position);
    }

    public class ColorHolder extends RecyclerView.ViewHolder {

        ImageView colorView;
        View selectedView;

        public ColorHolder(View itemView) {
            super(itemView);
            colorView = (ImageView) itemView.findViewById(R.id.iv_textcolortitem);
            selectedView = itemView.findViewById(R.id.selectedcolor);
        }
    }
}
