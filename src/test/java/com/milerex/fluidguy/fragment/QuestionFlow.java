package com.milerex.fluidguy.fragment;

import static com.milerex.fluidguy.AppTestCase.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.milerex.fluidguy.Objects.QuestionDataHolder;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.activity.HomeActivity;
import com.milerex.fluidguy.activity.MainDashboard;
import com.milerex.fluidguy.dialog.CategorySelectionSheet;
import com.milerex.fluidguy.service.NetworkService;
import com.milerex.fluidguy.twiliochatnew.view.MainChatActivity;
import com.milerex.fluidguy.twiliochatnew.view.MainChatFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The home screen of a signed-in seeded user, and the steps of asking a question from it. */
public class QuestionFlow {

    public final ActivityController<HomeActivity> controller;
    public final HomeActivity activity;

    /** Opens HomeActivity on its dashboard; the app's question state starts empty. */
    public QuestionFlow() {
        NetworkService.company = null;
        Constants.clearInformations();
        Constants.sharedlist = null;
        CreateQsTextFragment.islocationNeeds = false;
        QuestionDataHolder.setQuestionCreateInput(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        waitFor(() -> screen() instanceof MainDashboard && NetworkService.company != null);
    }

    public Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    public static RecyclerView.ViewHolder row(RecyclerView recycler, int position) {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** The row at position as the list shows it. */
    public static RecyclerView.ViewHolder shownRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The titles of a list's rows. */
    public static List<String> titles(RecyclerView recycler) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(recycler, i).itemView.findViewById(R.id.text_row_title)).getText().toString());
        }
        return titles;
    }

    /** Opens the chat that the intent names, once it has its conversation. */
    public static ActivityController<MainChatActivity> openChat(Intent intent) {
        ActivityController<MainChatActivity> chat = Robolectric.buildActivity(MainChatActivity.class, intent).setup();
        waitFor(() -> {
            Fragment shown = chat.get().getSupportFragmentManager().findFragmentById(R.id.chat_container);
            return shown != null && ((MainChatFragment) shown).getCurrentChannel() != null;
        });
        return chat;
    }

    /** Taps the add menu's entry at position: 0 question, 1 template, 2 video session, 3 scan, 4 instructions for the seed's company. */
    public void chooseFromMenu(int position) {
        activity.findViewById(R.id.add_fab).performClick();
        RecyclerView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recycler_menu);
        row(menu, position).itemView.performClick();
    }

    /** The add menu's template entry, as the company names it, which opens the categories. */
    public QsAddCategoryFragment openCategories() {
        chooseFromMenu(1);
        waitFor(() -> screen() instanceof QsAddCategoryFragment && screen().getView() != null);
        return (QsAddCategoryFragment) screen();
    }

    /** Opens the category sheet of the categories screen, with its groups loaded. */
    public CategorySelectionSheet openSheet(QsAddCategoryFragment categories) {
        categories.getView().findViewById(R.id.choose_category_txv).performClick();
        waitFor(() -> {
            CategorySelectionSheet sheet = (CategorySelectionSheet) categories.getChildFragmentManager().findFragmentByTag("categories");
            return sheet != null && sheet.getView() != null && groups(sheet).getExpandableListAdapter() != null;
        });
        return (CategorySelectionSheet) categories.getChildFragmentManager().findFragmentByTag("categories");
    }

    public static ExpandableListView groups(CategorySelectionSheet sheet) {
        return sheet.getView().findViewById(R.id.expandable_categories);
    }

    /** Taps a category of the sheet. */
    public static void choose(CategorySelectionSheet sheet, int group, int child) {
        ExpandableListView groups = groups(sheet);
        groups.getExpandableListAdapter().getChildView(group, child, false, null, groups).performClick();
    }

    /** The list of users of the share or invite screen, once it has count rows. */
    public static RecyclerView users(Fragment screen, int count) {
        waitFor(() -> screen.getView() != null && ((RecyclerView) screen.getView().findViewById(R.id.cate_rcv)).getAdapter().getItemCount() == count);
        return screen.getView().findViewById(R.id.cate_rcv);
    }

    /** The list of the template screen of that class on display in the container, once it has rows. */
    public static RecyclerView templateList(FragmentActivity host, int container, Class<? extends Fragment> screen) {
        waitFor(() -> {
            Fragment shown = host.getSupportFragmentManager().findFragmentById(container);
            RecyclerView list = screen.isInstance(shown) && shown.getView() != null ? shown.getView().findViewById(R.id.template_rcv) : null;
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        return host.getSupportFragmentManager().findFragmentById(container).getView().findViewById(R.id.template_rcv);
    }

    /** Chooses the template at position of the templates on display: its questions, to fill in. */
    public static RecyclerView fillIn(FragmentActivity host, int container, int position) {
        row(templateList(host, container, QsTemplatesFragment.class), position).itemView.performClick();
        return templateList(host, container, QsAddInformationFragment.class);
    }

    /** Types the answer of the question at position. */
    public static void answer(RecyclerView questions, int position, String text) {
        ((EditText) row(questions, position).itemView.findViewById(R.id.answer_edt)).setText(text);
    }

    /** Scrolls to the end of the list of users. */
    public static void scrollToEnd(RecyclerView users) {
        users.scrollToPosition(users.getAdapter().getItemCount() - 1);
        users.measure(0, 0);
        users.layout(0, 0, 480, 800);
    }
}
