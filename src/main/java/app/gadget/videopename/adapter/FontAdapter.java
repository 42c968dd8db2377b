/*
 * Shows a list of font previews, each a single sample letter drawn in a typeface loaded from the
 * app's assets, and marks the selected font. The sample letter depends on the static
 * ui_edit.language: a Gujarati letter for gujarati, a Devanagari letter for hindi, otherwise "A".
 * Taps report the row position to the FontListener. setSelectedFont stores the choice and rebinds
 * all rows so the grey backing follows it.
 */
package app.gadget.videopename.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.gadget.videopename.Activity.ui_edit;
import app.gadget.videopename.R;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontHolder> {

    Context context;
    /**
     * Asset paths handed to Typeface.createFromAsset; each must name a font file under the app's
     * assets.
     */
    String[] fonts;
    FontListener listener;
    /**
     * Null until setSelectedFont is called, and while it is null no row is marked.
     */
    private String selectedFont;

    public FontAdapter(Context context, FontListener listener, String[] fonts) {
        this.context = context;
        this.listener = listener;
        this.fonts = fonts;
    }

    @Override
    public int getItemCount() {
        return fonts.length;
    }

    @Override
    public FontHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(FontHolder viewHolder, int i) {
        bindFont(viewHolder, i);
    }

    public void bindFont(final FontHolder holder, final int position) {

        // Switching on a String needs ui_edit.language to be non-null, or binding throws
        // NullPointerException. The branches differ only in the sample letter, and each one
        // reloads the typeface from assets on every bind.
        switch (ui_edit.language) {
            case "gujarati":
                holder.fontText.setText("એ");
                holder.fontText.setTypeface(Typeface.createFromAsset(context.getAssets(), fonts[position]));
                break;
            case "hindi":
                holder.fontText.setText("ए");
                holder.fontText.setTypeface(Typeface.createFromAsset(context.getAssets(), fonts[position]));
                break;
            default:
                holder.fontText.setText("A");
                holder.fontText.setTypeface(Typeface.createFromAsset(context.getAssets(), fonts[position]));
                break;
        }
        // Selection matches by exact path string, so two equal entries in fonts would both be
        // highlighted.
        if (selectedFont != null && selectedFont.equals(fonts[position])) {
            holder.selectedView.setBackgroundColor(Color.parseColor("#ffcccccc"));
        } else {
            holder.selectedView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        holder.fontText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the index is passed out, not the asset path.
                listener.onFontClick(position);
            }
        });
    }

    public void setSelectedFont(String font) {
        this.selectedFont = font;
        // Rebinding all rows clears the previous highlight as well as setting the new one.
        notifyDataSetChanged();
    }

    public FontHolder createHolder(ViewGroup parent, int viewType) {
        return new FontHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font, parent, false));
    }

    public interface FontListener {
        void onFontClick(int fontPosition);
    }

    public class FontHolder extends RecyclerView.ViewHolder {

        TextView fontText;
        View selectedView;

        public FontHolder(View itemView) {
            super(itemView);
            fontText = (TextView) itemView.findViewById(R.id.tv_textfontitem);
            selectedView = itemView.findViewById(R.id.selectedfont);
        }
    }
}
