/*
 * Binds a list of Whispers into a RecyclerView as alternating left and right chat bubbles, with
 * date section headers, expiry countdowns, read, accepted and rewhispered indicators, and brand
 * images loaded through Universal Image Loader. Each bind stores the row's position as the view
 * tag, and onClick and onLongClick read that tag back to forward the event to the single
 * OnItemClickListener given to setListener. Selection lives in a position-keyed SparseBooleanArray
 * that onBindViewHolder turns into a grey background, and the toggle, clear and count helpers work
 * on that map. The caller's list is kept by reference and changed in place by removeWhisper,
 * addNewWhisperToList and markRowItemAsRead.
 */
package cl.dorvalix.android.izit.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.object.inbox.Whispers;
import cl.dorvalix.android.izit.ui.fragment.WhisperTabFragment;
import cl.dorvalix.android.izit.utils.AnimateFirstDisplayListener;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class WhispersAdapter extends RecyclerView.Adapter<WhispersAdapter.WhisperViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    private LayoutInflater inflater;
    private List<Whispers> mList;
    private Context mContext;
    /**
     * Fonts are read from assets once per adapter and shared by every holder and by
     * markRowItemAsRead.
     */
    private Typeface RobotoLight, RobotoMedium;
    private int whisperType;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener;
    private Typeface RobotoRegular;
    private WhispersAdapter.OnItemClickListener listener;
    /**
     * Keyed by adapter position, and only true entries are stored because selectView deletes on
     * deselect, so size() equals the number of selected rows.
     */
    private SparseBooleanArray mSelectedItemsIds;

    public WhispersAdapter(Context c, List<Whispers> lis, int wType) {
        mContext = c;
        mList = lis;
        whisperType = wType;
        inflater = LayoutInflater.from(mContext);
        RobotoLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
        RobotoMedium = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Medium.ttf");
        RobotoRegular = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf");
        mSelectedItemsIds = new SparseBooleanArray();
        animateFirstListener = new AnimateFirstDisplayListener();
        // Brand images fall back to the default stores drawable when the URI is empty or loading
        // fails, and they are cached in memory and on disk; a radius of 0 gives square corners.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_default_stores)
                .showImageOnFail(R.drawable.image_default_stores).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
    }

    @Override
    public WhisperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout resource id returned by getItemViewType, so it is inflated
        // directly.
        final View view = inflater.inflate(viewType, parent, false);
        return new WhisperViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WhisperViewHolder holder, int position) {
        Whispers whispers = mList.get(position);
        // Holders are recycled, so the tag must be set on every bind for the click handlers to
        // report the current position.
        holder.itemView.setTag(position);

        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(this);

        holder.title.setText(whispers.getBrandName());
        holder.text.setText(whispers.getBubble());
        holder.place.setText(whispers.getLocationName());
        holder.timeReceived.setText(whispers.getTimeReceived(mContext));
        holder.date.setText(whispers.getDateWithFormat());

        if (whispers.isCountTime()) {
            // Remaining time in whole seconds: an expiry 90,000 ms from now gives 90, which
            // formatElapsedTime shows as 01:30, while zero or less shows the expired text.
            long distance = (whispers.getTimeExpireOnCalculatedInMillis() - System.currentTimeMillis()) / 1000;

            if (distance > 0) {
                holder.time_expire.setText(DateUtils.formatElapsedTime(distance));
            } else {
                String textExpired = mContext.getString(R.string.whisper_time_expired);
                holder.time_expire.setText(textExpired);
            }
        } else {
            holder.time_expire.setText(whispers.getTimeExpire(mContext));
        }

        // An empty expiry text collapses the view so that it takes no space.
        if (TextUtils.isEmpty(holder.time_expire.getText().toString())) {
            holder.time_expire.setVisibility(View.GONE);
        } else {
            holder.time_expire.setVisibility(View.VISIBLE);
        }

        // Same parity as getItemViewType, so a left layout always gets the left bubble drawable.
        holder.ll_bubble.setBackgroundResource(position % 2 == 0 ? R.drawable.globo_left : R.drawable.globo_right);

        try {
            ImageLoader.getInstance().displayImage(whispers.getBrandImg(mContext), holder.img, options, animateFirstListener);
        } catch (Exception ignored) {
        }

        // Accepted-tab rows only show the accepted indicator; other tabs use that slot for the
        // rewhispered or new marker and show unread text in the medium font.
        if (whisperType == WhisperTabFragment.WHISPER_ACCEPTED) {
            holder.iv_accepted_new.setImageResource(R.drawable.accepted_indicator);
            holder.iv_accepted_new.setVisibility(whispers.isAccepted() ? View.VISIBLE : View.INVISIBLE);
        } else {
            // CHECK IF THE WHISPERS WAS READED
            try {
                if (!whispers.isRead()) {
                    holder.text.setTypeface(RobotoMedium);
                } else {
                    holder.text.setTypeface(RobotoRegular);
                }

                // CHECK IF IS A REWHISPERED BUBBLE
                if (whispers.isReWhispered()) {
                    holder.iv_accepted_new.setImageResource(R.drawable.rewhispered_indicator);
                    holder.iv_accepted_new.setVisibility(View.VISIBLE);
                    holder.textrewhisper.setText(whispers.reWhisperedName());

                    holder.bubble_rw_info.setVisibility(View.VISIBLE);
                } else {
                    holder.bubble_rw_info.setVisibility(View.GONE);
                    holder.iv_accepted_new.setImageResource(R.drawable.new_indicator);
                    // INVISIBLE rather than GONE keeps the indicator's space, so read and unread
                    // rows keep the same layout.
                    holder.iv_accepted_new.setVisibility(whispers.isRead() ? View.INVISIBLE : View.VISIBLE);
                }
            } catch (Exception ignored) {}
        }

        try {
            // A header is shown above the first row and above any row whose formatted date differs
            // from the previous row; dates A, A, B give visible, gone, visible.
            if (position == 0) {
                holder.section.setVisibility(View.VISIBLE);
            } else if (mList.get(position - 1).getDateWithFormat().equals(whispers.getDateWithFormat())) {
                holder.section.setVisibility(View.GONE);
            } else {
                holder.section.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {}

        // A fully transparent color clears a highlight left on a recycled holder.
        int colorBackgroundSelected = Color.TRANSPARENT;
        // SparseBooleanArray.get returns false for absent keys, so unselected positions stay
        // transparent.
        if (mSelectedItemsIds.get(position)) {
            colorBackgroundSelected = Color.parseColor("#DFDFDF");
        }
        holder.itemView.setBackgroundColor(colorBackgroundSelected);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions use the left layout and odd positions the right one, and the layout id
        // doubles as the view type, so holders are only reused between rows of the same side.
        return (position % 2 == 0) ? R.layout.whisper_item_left : R.layout.whisper_item_right;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        listener.itemClick(v, position);
    }

    @Override
    public boolean onLongClick(View v) {
        int position = (Integer) v.getTag();
        listener.itemLongClick(position);

        // Returning true consumes the long press, so the click listener does not fire as well.
        return true;
    }

    public String getWhisperByPosition(int position) {
        // A position at or past the list size gives an empty string instead of JSON.
        if (position >= mList.size()) {
            return "";
        } else {
            Whispers whispers = mList.get(position);
            return new Gson().toJson(whispers);
        }
    }

    public void updateWhisperList(List<Whispers> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    public void setListener(WhispersAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void itemClick(View v, int position);

        void itemLongClick(int position);
    }

    public void toggleSelection(int position) {
        // An absent position reads as false, so the first toggle selects it and the second toggle
        // deselects it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeWhisper(int position) {
        try {
            // Only in-range positions are removed; the full refresh afterwards rebinds every row,
            // so tags and bubble sides follow the shifted positions.
            if (position <= mList.size() - 1) {
                mList.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, mList.size());
                notifyDataSetChanged();
            }
        } catch (Exception ignored) {}
    }

    public void removeSelection() {
        // A new map is assigned instead of clearing the old one, so an array returned earlier by
        // getSelectedIds keeps its entries.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public int getWhisperListCount() {
        return mList.size();
    }

    private void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelectedIds() {
        // Returns the live map, so selection changes show through it until removeSelection
        // replaces it.
        return mSelectedItemsIds;
    }

    public int getWhisperPositionFromId(String promotionId) {
        // Gives the index of the first non-null whisper whose promotion id matches, or -1 when the
        // list is null or nothing matches.
        int position = -1;
        if (mList == null)
            return -1;
        else {
            for (int i = 0; i < mList.size(); i++) {
                Whispers whisper = mList.get(i);
                if (whisper != null && whisper.getPromotionId().equals(promotionId)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    public String getWhisperId(int position) {
        // Stays "-1" for out-of-range positions or when reading the id throws.
        String id = "-1";
        try {
            if (position <= mList.size() - 1) {
                id = mList.get(position).getId();
            }
        } catch (Exception ignored) {}
        return id;
    }

    public void addNewWhisperToList(List<Whispers> lisNewWhispers) {
        // Each item goes to the head of the list, so the batch ends up reversed: adding [a, b] to
        // [x] yields [b, a, x].
        for (Whispers whispers : lisNewWhispers) {
            mList.add(0, whispers);
        }
        notifyDataSetChanged();
    }

    /**
     * The visible row is updated in place and the model is marked read without rebinding.
     */
    public void markRowItemAsRead(View v, int position) {
        ImageView iv_accepted_new = v.findViewById(R.id.iv_accepted_new);
        TextView text = v.findViewById(R.id.text);

        if (iv_accepted_new != null) {
            iv_accepted_new.setVisibility(View.INVISIBLE);
        }
        text.setTypeface(RobotoRegular);
        // Marking the model means a later rebind gives the same regular font and hidden indicator.
        mList.get(position).setRead(true);
    }

    public boolean isUnreadWhisperTapped(int position) {
        // A null list or an out-of-range position counts as not unread.
        if ((mList != null) && (position < mList.size())) {
            return !mList.get(position).isRead();
        }
        return false;
    }

    public List<Whispers> getWhisperList() {
        return mList;
    }

    public int getWalkthroughPosition() {
        int position = -1;

        // Finds the first non-null whisper that has no countdown and is not expired, or -1 when
        // none qualifies.
        for (int i = 0; i < mList.size(); i++) {
            Whispers whisper = mList.get(i);

            if (whisper != null && !whisper.isCountTime() && !whisper.isExpired()) {
                position = i;
                break;
            }
        }

        return position;
    }

    /**
     * Looks up the row views once per inflated layout, so both the left and right layouts need
     * every id used here, because the fonts are applied without null checks.
     */
    class WhisperViewHolder extends RecyclerView.ViewHolder {
        View view;
        View ll_bubble;
        TextView title;
        TextView place;
        TextView text;
        ImageView iv_accepted_new;
        TextView time_expire;
        TextView timeReceived;
        TextView rewhisperlabel;
        TextView textrewhisper;
        TextView date;
        LinearLayout bubble_rw_info;
        LinearLayout section;
        ImageView img;
        LinearLayout rowItem;

        WhisperViewHolder(View v) {
            super(v);
            view = v;
            ll_bubble = v.findViewById(R.id.ll_bubble);
            title = v.findViewById(R.id.title);
            place = v.findViewById(R.id.place);
            text = v.findViewById(R.id.text);
            iv_accepted_new = v.findViewById(R.id.iv_accepted_new);
            time_expire = v.findViewById(R.id.time_expire);
            timeReceived = v.findViewById(R.id.time_received);
            rewhisperlabel = v.findViewById(R.id.rewhisperlabel);
            textrewhisper = v.findViewById(R.id.textrewhisper);
            date = v.findViewById(R.id.section_text);
            bubble_rw_info = v.findViewById(R.id.bubble_rewhisperinfo);
            section = v.findViewById(R.id.section);
            img = v.findViewById(R.id.img);

            // Base fonts are set once here; onBindViewHolder only overrides the body text font to
            // show read state.
            text.setTypeface(RobotoRegular);
            timeReceived.setTypeface(RobotoRegular);
            title.setTypeface(RobotoRegular);
            place.setTypeface(RobotoLight);
            time_expire.setTypeface(RobotoLight);
            rewhisperlabel.setTypeface(RobotoLight);
            textrewhisper.setTypeface(RobotoRegular);
        }
    }
}
