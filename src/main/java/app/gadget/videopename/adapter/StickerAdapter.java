/*
 * Feeds a list or grid of sticker images, where each item is an Integer that Glide loads into the
 * row's ImageView. Rows are recycled through convertView, and getItem hands back the stored
 * Integer rather than the position.
 */
package app.gadget.videopename.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.gadget.videopename.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class StickerAdapter extends BaseAdapter {
    Context context;
    ArrayList<Integer> stickers;
    private LayoutInflater inflater;
    /**
     * Holds only the most recently bound row's image view, since each getView overwrites it.
     */
    ImageView imageView;

    public StickerAdapter(Context context, ArrayList<Integer> stickers) {
        this.context = context;
        this.stickers = stickers;
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public Object getItem(int position) {
        return stickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            // Inflated without a parent, so the layout params set on the item's root view are not
            // applied.
            convertView = inflater.inflate(R.layout.item_sticker, null);
        }
        // The lookup runs on every bind, for recycled rows as well as new ones.
        imageView = (ImageView) convertView.findViewById(R.id.iv_sticker);
        Glide.with(context).load(stickers.get(position)).into(imageView);
        System.gc();
        return convertView;
    }
}
