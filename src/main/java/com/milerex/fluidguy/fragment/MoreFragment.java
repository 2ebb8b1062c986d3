/*
 * Shows a "More" screen with two rows. One row takes its label, icon and target screen from a
 * menu-item name in the fragment arguments, and falls back to "chatbot" when none is given. The
 * other row always opens the dashboard. onViewCreated finds the row views and tints both icons
 * blue. It then turns the name into a label through getLabel and into an icon through
 * getIconForBottomTab, and sets click listeners that pass a new fragment to
 * showFragmentHomeActivity. Last, setUpActionBar sets the title and hides the other action-bar
 * controls.
 */
package com.milerex.fluidguy.fragment;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.Utils.DeviceFitImageView;
import com.milerex.fluidguy.Utils.DeviceFitTextView;
import com.milerex.fluidguy.activity.MainDashboard;
import com.milerex.fluidguy.enums.BaseFragment;
import com.milerex.fluidguy.event.NotifyEvent;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.otto.Subscribe;

public class MoreFragment extends BaseFragment {

    /**
     * Name of the configurable row. onViewCreated replaces it when the "menutabitem" argument is
     * present, and the click listener reads it later to choose which screen to open.
     */
    String menuitemname = "chatbot";
    private DeviceFitImageView chatbot_img,dashboard_img;
    private DeviceFitTextView chatbot_txv,dashboard_txv;
    private RelativeLayout chatbot_lay,dashboard_lay;
    private View customer_line;
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chatbot_lay = view.findViewById(R.id.chatbot_lay);
        dashboard_lay = view.findViewById(R.id.dashboard_lay);


        chatbot_img = view.findViewById(R.id.chatbot_img);
        dashboard_img = view.findViewById(R.id.dashboard_img);


        chatbot_txv = view.findViewById(R.id.chatbot_txv);
        dashboard_txv = view.findViewById(R.id.dashboard_txv);

        // SRC_ATOP keeps each icon's shape and paints its visible pixels in the filter color.
        PorterDuffColorFilter blue_filter = new PorterDuffColorFilter(getResources().getColor(R.color.fluidblue),
                PorterDuff.Mode.SRC_ATOP);
        PorterDuffColorFilter grey_filter = new PorterDuffColorFilter(getResources().getColor(R.color.fluid_grey),
                PorterDuff.Mode.SRC_ATOP);


        chatbot_img.setColorFilter(blue_filter);
        dashboard_img.setColorFilter(blue_filter);


        // The argument is optional; without it the row is the chat bot's.
        if (null != getArguments()) {
            menuitemname = getArguments().getString("menutabitem", menuitemname);
        }

        String label = getLabel(menuitemname);
        // Uppercases only the first character, so a label "feed" becomes "Feed"; charAt(0) needs
        // the label to be non-empty.
        String capitalized = label.toUpperCase().charAt(0) + label.substring(1);
        chatbot_txv.setText(capitalized);


        // The icon lookup matches names exactly and case-sensitively, unlike the click listener
        // below.
        int drawable = getIconForBottomTab(menuitemname);
        chatbot_img.setImageResource(drawable);


        chatbot_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Names are matched by lowercase substring in this order, and the first match
                // wins. The default "chatbot" contains "bot", so it opens ChatBotFragment with the
                // row's displayed label as its title. A name that matches nothing falls through to
                // the same chat-bot screen.
                if (menuitemname.toLowerCase().contains("question")) {
                    showFragmentHomeActivity(new QsFragment());
                }
                else if (menuitemname.toLowerCase().contains("feed")) {
                    showFragmentHomeActivity(new FeedFragment());
                }
                else if (menuitemname.toLowerCase().contains("library")) {
                    showFragmentHomeActivity(new LibCateFragment());
                }
                else if (menuitemname.toLowerCase().contains("bot")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("chatbottitle", chatbot_txv.getText().toString());
                    showFragmentHomeActivity(new ChatBotFragment(),bundle);

                }  else if (menuitemname.toLowerCase().contains("messages")) {

                    // Sets the shared Constants.isonetooneChat flag to true after the messages
                    // screen has been requested; it stays true for any other code that reads it.
                    showFragmentHomeActivity(new MessagesFragment());
                    Constants.isonetooneChat = true;

                }
                else if (menuitemname.toLowerCase().contains("dashboard")) {
                    showFragmentHomeActivity(new DashBoardMoreFragment());
                }
                else {
                    Bundle bundle = new Bundle();
                    bundle.putString("chatbottitle", chatbot_txv.getText().toString());
                    showFragmentHomeActivity(new ChatBotFragment(),bundle);
                }
            }
        });

        dashboard_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragmentHomeActivity(new MainDashboard());
            }
        });

        setUpActionBar(view);

    }



    /**
     * Maps a tab name to its selector drawable by exact, case-sensitive match. For example,
     * "library" gives tab_lib_selector, but "Library" gives 0, because no case matches and
     * selector keeps its starting value.
     */
    public int getIconForBottomTab(String tabName){

        int  selector =  0;


        switch (tabName){
            case "question":
                selector = R.drawable.tab_ask_qs_selector;
                break;

            case "feed":
                selector = R.drawable.tab_help_selector;
                break;

            case "library":
                selector = R.drawable.tab_lib_selector;
                break;

            case "chatbot":
                selector = R.drawable.tab_chatbot_selector;
                break;

            case "messages":
                selector = R.drawable.tab_qs_selector;
                break;

            case "dashboard":
                selector = R.drawable.tab_dashboard_selector;
                break;
        }

        return selector;
    }

    /**
     * Sets the title to the "more" string and hides the back image, the left and right texts and
     * the right image. Any exception while finding or changing these views, such as the null from
     * a missing view, is recorded to Crashlytics and does not crash the screen.
     */
    public void setUpActionBar(View view) {

        try {

            DeviceFitTextView title_txv = view.findViewById(R.id.title_txv);

            title_txv.setText(R.string.more);

            DeviceFitTextView right_txv = view.findViewById(R.id.right_txv);
            DeviceFitTextView left_txv = view.findViewById(R.id.left_txv);
            ImageView back_imv = view.findViewById(R.id.back_imv);

            DeviceFitImageView right_imv = view.findViewById(R.id.right_imv);


            right_imv.setVisibility(View.GONE);
            back_imv.setVisibility(View.GONE);
            left_txv.setVisibility(View.GONE);
            right_txv.setVisibility(View.GONE);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    @Override
    @Subscribe
    public void onNotifyEvent(NotifyEvent notifyEvent) {

    }



}
