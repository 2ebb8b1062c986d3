/*
 * Binds a list of CompanyData accounts to cards, each showing the account image, the signed-in
 * user's name from PrefManager, the account's short name and a tick on the active account. Tapping
 * a card that is not active makes it the current account. Its name, id, chat bot flag, position
 * and image are saved to PrefManager, the static company and URL fields in Constants and
 * NetworkService are refreshed, and NetworkService is started. After 400 ms the list is redrawn, a
 * NotifyEvent is posted on the bus from the main thread, and HomeActivity is started.
 */
package com.milerex.fluidguy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.Utils.DeviceFitImageView;
import com.milerex.fluidguy.Utils.DeviceFitTextView;
import com.milerex.fluidguy.Utils.PrefManager;
import com.milerex.fluidguy.Utils.ToastHandler;
import com.milerex.fluidguy.activity.HomeActivity;
import com.milerex.fluidguy.event.BusProvider;
import com.milerex.fluidguy.event.NotifyEvent;
import com.milerex.fluidguy.model.CompanyData;
import com.milerex.fluidguy.service.NetworkService;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The list is kept by reference and its enable flags are rewritten when an account is chosen, so
 * the caller's list object sees that change.
 */
public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.ViewHolder> {
    Context context;
    ArrayList<CompanyData> list;
    /**
     * Compared case-insensitively with "salesrep" to decide whether the company icon shows, so it
     * must not be null when rows are bound.
     */
    String usertype;

    public AccountAdapter(Context context, ArrayList<CompanyData> list, String usertype) {
        this.context = context;
        this.list = list;
        this.usertype = usertype;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_accounts, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // getItem returns null for a null or empty list; with a null item or a null PrefManager,
        // nothing in the row is bound.
        final CompanyData results = getItem(position);
        if (isValid(results)) {
            PrefManager prefManager = PrefManager.getInstance(context);
            if (isValid(prefManager)) {
                // The image falls back in order: the account's own image name, then the profile
                // image URL saved in PrefManager, then the bundled avatar. setAqueryImage appends
                // the first two to NetworkService.GLOBAL_IMAGE_URL.
                if (isValid(results.getImage())) {
                    setAqueryImage(holder.rep_cimv,
                            results.getImage(),
                            R.drawable.avatar_user);
                } else {
                    if (isValid(PrefManager.getInstance(context).getProfileImageURL())) {
                        setAqueryImage(holder.rep_cimv,
                                PrefManager.getInstance(context).getProfileImageURL(),
                                R.drawable.avatar_user);
                    } else {
                        Picasso.with(context)
                                .load(R.drawable.avatar_user)
                                .placeholder(R.drawable.avatar_user)
                                .into(holder.rep_cimv);
                    }
                }
                if (usertype.equalsIgnoreCase("salesrep")) {
                    holder.company.setVisibility(View.VISIBLE);
                } else {
                    holder.company.setVisibility(View.GONE);
                }
                // The name comes from the signed-in profile, not the account, so every row shows
                // the same name. defString turns a missing part into an empty string, so a profile
                // with only a first name shows that name plus a trailing space rather than the
                // word null.
                holder.nameDtxv.setText(defString(prefManager.getProfileFName()) + " " + defString(prefManager.getProfileLName()));
                holder.supportDtxv.setText(defString(results.getShortname()));
                // INVISIBLE keeps the tick's space in the layout, so cards line up whether or not
                // they are active.
                if (results.isEnable()) {
                    holder.tick_dimv.setVisibility(View.VISIBLE);
                } else {
                    holder.tick_dimv.setVisibility(View.INVISIBLE);
                }
                // Only a row with an id that is not already active gets a click listener, so
                // tapping the active account does nothing. A recycled card is enabled again and
                // loses the listener of the row it showed before.
                holder.reps_cardv.setEnabled(true);
                holder.reps_cardv.setOnClickListener(null);
                if (isValid(results.get_id()) && !results.isEnable()) {
                    holder.reps_cardv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PrefManager.getInstance(context).saveCmpyNamePref(results.getName());
                            // Read back from PrefManager right after saving, so this line must
                            // stay after saveCmpyNamePref.
                            Constants.COMPANYNAME = PrefManager.getInstance(context).getCompanyName();
                            Constants.isaccountchnaged = true;
                            ToastHandler.newInstance(context).mustShowToast(context.getString(R.string.Account_changed));
                            holder.nameDtxv.setTextColor(context.getResources().getColor(R.color.white));
                            PrefManager.getInstance(context).saveCmpyIdSharePref(results.get_id());
                            PrefManager.getInstance(context).saveChatBotEnable(results.getEnableChatBot());
                            // Stores the adapter position of the chosen row, not its id.
                            PrefManager.getInstance(context).saveCmpyEnableSharePref(position);
                            PrefManager.getInstance(context).saveCmpyImgUrl(results.getImage());
                            // This row becomes the only active one; the rebind below then shows
                            // its tick alone.
                            for (CompanyData company : list) company.setEnable(company == results);
                            // As with the company name, the id is read back from PrefManager and
                            // must follow saveCmpyIdSharePref.
                            Constants.COMPANYID = PrefManager.getInstance(context).getCompanyId();
                            NetworkService.startActionAll(context);
                            // An account without its own API base URL keeps the current GLOBALURL.
                            // The video chat URL and the saved account URL copy whichever value
                            // results.
                            if (isValid(results.getApiBaseUrl()))
                                NetworkService.GLOBALURL = results.getApiBaseUrl();
                            NetworkService.GLOBALURL_VIDEOCHAT = NetworkService.GLOBALURL;
                            PrefManager.getInstance(context).saveAccountUrl(NetworkService.GLOBALURL_VIDEOCHAT);
                            // Handler() binds to the looper of the thread running onClick, which
                            // for a view click is the main thread, so the delayed work can touch
                            // views.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Disables the tapped card. The rebind requested next enables
                                    // it again, but because the row is now active it attaches no
                                    // listener.
                                    holder.reps_cardv.setEnabled(false);
                                    notifyDataSetChanged();
                                    // Posted through the main looper, so subscribers receive it on
                                    // a later pass of the main thread, after this runnable
                                    // returns.
                                    postEventOnMainThread(new NotifyEvent(true));
                                    Intent intent = new Intent(context, HomeActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    context.startActivity(intent);
                                }
                            }, 400);
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Returns null instead of throwing when the list is null or empty, so callers must check the
     * result.
     */
    private CompanyData getItem(int position) {
        return isValid(list, position) ? list.get(position) : null;
    }

    /**
     * Looks up each card's views once per holder. company is the view with id rep_img, shown only
     * for sales reps.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView reps_cardv;
        private final DeviceFitImageView tick_dimv;
        private final CircleImageView rep_cimv;
        private final DeviceFitTextView nameDtxv;
        private final DeviceFitTextView supportDtxv;
        private final DeviceFitImageView videocallImv;
        private final DeviceFitImageView company;

        public ViewHolder(View itemView) {
            super(itemView);
            reps_cardv = itemView.findViewById(R.id.reps_cardv);
            rep_cimv = itemView.findViewById(R.id.rep_cimv);
            nameDtxv = itemView.findViewById(R.id.name_dtxv);
            supportDtxv = itemView.findViewById(R.id.support_dtxv);
            videocallImv = itemView.findViewById(R.id.videocall_imv);
            tick_dimv = itemView.findViewById(R.id.tick_dimv);
            company = itemView.findViewById(R.id.rep_img);
        }
    }

    /**
     * Hands the event to the bus on the main thread even when already called from it, so the post
     * runs after the current work finishes.
     */
    public void postEventOnMainThread(final Object event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(event);
            }
        });
    }

    public Boolean isValid(Object object) {
        return object != null;
    }

    /**
     * True only for a non-null list with at least one element.
     */
    public Boolean isValid(List list) {
        return list != null ? list.size() > 0 ? true : false : false;
    }

    public Boolean isValid(List list, int position) {
        return isValid(list) ? list.size() >= position ? true : false : false;
    }

    /**
     * Builds the URL by prefixing NetworkService.GLOBAL_IMAGE_URL to imgName and loads it with
     * AQuery's memory and file caches on, showing the placeholder as a bitmap until the image
     * arrives. Any exception is printed and the view keeps what it had.
     */
    public void setAqueryImage(ImageView imageView, String imgName, int placeholderImage) {
        try {
            AQuery aq = new AQuery(imageView);
            aq.image(NetworkService.GLOBAL_IMAGE_URL + imgName, true, true, 0, 0, drawableToBitmap(context.getResources().getDrawable(placeholderImage)), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the overload above, except that forImage sets both cache flags, so false loads
     * without AQuery's memory or file cache.
     */
    public void setAqueryImage(ImageView imageView, String imgName, int placeholderImage, Boolean forImage) {
        try {
            AQuery aq = new AQuery(imageView);
            aq.image(NetworkService.GLOBAL_IMAGE_URL + imgName, forImage, forImage, 0, 0, drawableToBitmap(context.getResources().getDrawable(placeholderImage)), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads into the view passed as id, through an AQuery rooted on imageView.
     */
    public void setAqueryImage(ImageView imageView, ImageView id, String imgName, int placeholderImage) {
        try {
            AQuery aq = new AQuery(imageView);
            aq.id(id).image(NetworkService.GLOBAL_IMAGE_URL + imgName, true, true, 0, 0, drawableToBitmap(context.getResources().getDrawable(placeholderImage)), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A BitmapDrawable that has a bitmap returns that bitmap itself, not a copy.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable);
            if (bitmapDrawable.getBitmap() != null)
                return bitmapDrawable.getBitmap();
        }

        Bitmap bitmap;
        // Drawables without an intrinsic size report -1 here, so they are rendered into one pixel.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        else
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A drawable's bounds start empty, so without this it would draw nothing; stretching it to
        // the canvas makes it fill the bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public String defString(String string) {
        return string != null ? string : "";
    }
}
