/*
 * Builds the home dashboard screen: a time-of-day greeting, count tiles, a highlight card, and
 * horizontal lists of questions, templates, library articles and feed updates. onViewCreated
 * decides which sections appear, from the action items built by createActionItemMenu and from the
 * host activity's bottom menu, and starts the matching view-model loads. Each section's LiveData
 * observer fills its list when a resource arrives with SUCCESS. The add button opens a popup of
 * the same action items; openEvent, an event-bus subscriber, turns the chosen type code into a
 * camera, video session, template, scan or instructions screen. The question-count chips from
 * populateQuestionCount filter the question list by reloading questionData.
 */
package com.milerex.fluidguy.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.milerex.fluidguy.R
import com.milerex.fluidguy.Utils.Constants
import com.milerex.fluidguy.Utils.Utility
import com.milerex.fluidguy.adapter.DashLibUpdatesAdapter
import com.milerex.fluidguy.adapter.DashQsAdapter
import com.milerex.fluidguy.adapter.DashboardTemplatesAdapter
import com.milerex.fluidguy.adapter.FeedAdapter
import com.milerex.fluidguy.adapter.MainMenuAdapter
import com.milerex.fluidguy.event.LibraryPickerEvent
import com.milerex.fluidguy.event.NotifyEvent
import com.milerex.fluidguy.event.OpenEvent
import com.milerex.fluidguy.fragment.AccountFragment
import com.milerex.fluidguy.fragment.CameraFragment
import com.milerex.fluidguy.fragment.CreateQsTextFragment
import com.milerex.fluidguy.fragment.FeedFragment
import com.milerex.fluidguy.fragment.LibCateFragment
import com.milerex.fluidguy.fragment.QsAddCategoryFragment
import com.milerex.fluidguy.fragment.QsAddInformationFragment
import com.milerex.fluidguy.fragment.QsFragment
import com.milerex.fluidguy.fragment.TemplateBaseFragment
import com.milerex.fluidguy.model.ActionItem
import com.milerex.fluidguy.model.DashboardData
import com.milerex.fluidguy.model.HelpFeedDocuments
import com.milerex.fluidguy.model.MFeedRoot
import com.milerex.fluidguy.model.MTemplateCategory
import com.milerex.fluidguy.model.NetworkResource
import com.milerex.fluidguy.model.NetworkStatus
import com.milerex.fluidguy.model.QsCount
import com.milerex.fluidguy.model.QuestionResponse
import com.milerex.fluidguy.service.NetworkService
import com.milerex.fluidguy.viewmodels.MainDashboardViewModel
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.otto.Subscribe
import dagger.hilt.android.AndroidEntryPoint
import java.util.Calendar
import java.util.Locale

/**
 * Marks the fragment for Hilt injection. The class is open, so other classes may extend it.
 */
@AndroidEntryPoint
open class MainDashboard : _BaseFragment() {

    /**
     * Scoped to this fragment by viewModels(), so the loads started in onViewCreated and their
     * LiveData outlive configuration changes for as long as the fragment lives.
     */
    private val model : MainDashboardViewModel by viewModels()
    /**
     * Assigned in onViewCreated. onRequestPermissionsResult reuses it as the anchor when it
     * reopens the menu, so it must be set before any permission result arrives.
     */
    private lateinit var addFab : FloatingActionButton
    /**
     * Replaced at the start of every showPopupMenu call, before the single-item shortcut posts its
     * OpenEvent. openEvent can therefore dismiss it even when the popup was never shown.
     */
    private lateinit var popupWindow: PopupWindow

    /**
     * Inflating with a null root means the inflater applies none of the root element's layout_
     * attributes; the fragment manager attaches the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
       return inflater.inflate(R.layout.layout_maindashboard,null)
    }

    /**
     * Order of work: look up views, set the greeting and titles, decide section visibility and
     * start loads, attach observers, then wire click listeners. Starting loads before observing
     * still works, because LiveData hands its latest value to an observer when it attaches.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val layoutQuestions = view.findViewById<View>(R.id.layout_questions)
        val layoutTemplates = view.findViewById<View>(R.id.layout_templates)
        val layoutArticles = view.findViewById<View>(R.id.layout_articles)
        val layoutUpdates = view.findViewById<View>(R.id.layout_updates)
        val imgAvatar = view.findViewById<ImageView>(R.id.img_avatar)
        val countQuestions = view.findViewById<LinearLayout>(R.id.count_questions)
        val countUpdates = view.findViewById<LinearLayout>(R.id.count_updates)
        val countArticles = view.findViewById<LinearLayout>(R.id.count_articles)
        val imageHighlight = view.findViewById<ImageView>(R.id.image_highlight)
        val textHighlightDesc = view.findViewById<TextView>(R.id.text_highlight_desc)
        val imageHeaderBg = view.findViewById<ImageView>(R.id.image_header_bg)
        val questionCountScrollLayout = layoutQuestions.findViewById<View>(R.id.question_count_scroll_layout)
        // Container that receives the four filter chips built by populateQuestionCount.
        val questionCountLayout = layoutQuestions.findViewById<LinearLayout>(R.id.question_count_layout)
        addFab = view.findViewById(R.id.add_fab)
        /* Page content start here */
        val textGm = view.findViewById<TextView>(R.id.text_gm)

        //GOOD MORNING TEXT BEGINS HERE
        val hour = Calendar.getInstance(Locale.getDefault()).get(Calendar.HOUR_OF_DAY)

        // The four checks below cover 0 to 23 without overlap, so exactly one of them sets the
        // greeting. For example, hour 12 gives noon, hour 17 gives afternoon and hour 18 gives
        // evening.
        var greeting = ""

        if (hour < 12) {
            greeting = "Good morning, "
        }
        if (hour == 12) {
            greeting = "Good noon, "
        }
        if (hour > 12 && hour < 18) {
            greeting = "Good afternoon, "
        }
        if (hour >= 18) {
            greeting = "Good evening, "
        }

        // The greeting is written only when the profile name passes isValid; otherwise textGm
        // keeps the text from the layout.
        if (isValid(getProfileName())) {
            textGm.text = "$greeting${getProfileName()}"
        }
        //GOOD MORNING TEXT ENDS HERE


        layoutQuestions.findViewById<TextView>(R.id.text_title).text = getLabel("question")
        // Questions and templates take their titles from getLabel, so they follow the configured
        // wording; articles and updates use fixed string resources.
        layoutTemplates.findViewById<TextView>(R.id.text_title).text = getLabel("template")
        layoutArticles.findViewById<TextView>(R.id.text_title).text =
            getString(R.string.recommended_articles)
        layoutUpdates.findViewById<TextView>(R.id.text_title).text = getString(R.string.updates)

        layoutTemplates.findViewById<TextView>(R.id.text_empty).text =
            getString(R.string.template_empty)
        layoutArticles.findViewById<TextView>(R.id.text_empty).text =
            getString(R.string.articles_empty)
        layoutUpdates.findViewById<TextView>(R.id.text_empty).text =
            getString(R.string.updates_empty)

        // createActionItemMenu always returns a list, which may be empty. This is the same list
        // the add button's popup shows, so a section appears exactly when its menu action exists.
        val menuList = createActionItemMenu()

        // Both sections are hidden first and shown again only for a matching item. With an empty
        // list both stay hidden and neither load starts. For example, a questionMenu holding only
        // "text" yields type 3 alone, so questions are shown and templates stay hidden.
        menuList?.apply {
            layoutTemplates.visibility = View.GONE
            layoutQuestions.visibility = View.GONE

            for (item in menuList) {
                if (item.type == 1) {
                    model.loadRecentTemplateSubmissions()
                    layoutTemplates.visibility = View.VISIBLE
                }
                if (item.type == 3) {
                    model.loadQuestionData()
                    layoutQuestions.visibility = View.VISIBLE
                }
            }
        }

        // Articles and updates depend on the host activity's newbottommenu. If the host is not a
        // HomeActivity or the list is null, both keep their layout visibility and no feed or
        // library load is started.
        if (activity is HomeActivity) {
            val activity = activity as HomeActivity

            if (activity.newbottommenu != null) {
                layoutArticles.visibility = View.GONE
                layoutUpdates.visibility = View.GONE
                // Both sections are hidden before this loop, so only the "feed" and "library"
                // entries bring them back; any other entry is only logged.
                for (menu in activity.newbottommenu) {
                    Log.d("MainDash", "Menu item: $menu")
                    if (menu == "feed") {
                        layoutUpdates.visibility = View.VISIBLE
                        model.loadLatestHelpFeed(0, 10)
                    }
                    if (menu == "library") {
                        layoutArticles.visibility = View.VISIBLE
                        model.loadRecentLibraryUpdates(0, 10)
                    }
                }
            }
        }
        // These two loads run whatever the menus contain, so the count tiles and question chips
        // are requested on every view creation.
        model.loadDashboardData()
        model.loadQuestionCount()

        // Casts data to QsCount only once the status is SUCCESS; other statuses leave the chip row
        // as it is.
        model.questionCount.observe(viewLifecycleOwner) {
            if (it.status == NetworkStatus.SUCCESS) populateQuestionCount(questionCountLayout, it.data as QsCount)
        }


        // Only SUCCESS changes any view. The LOADING and FAILED branches do nothing, so the tiles
        // keep whatever text they already had.
        model.dashboardData.observe(viewLifecycleOwner, object : Observer<NetworkResource<DashboardData>> {
            override fun onChanged(resource: NetworkResource<DashboardData>) {

                if (resource.status == NetworkStatus.LOADING) {
                } else if (resource.status == NetworkStatus.SUCCESS) {
                    val dashboardData = resource.data as DashboardData
                    if (isValid(dashboardData)) {
                        // Each tile's number and its description both pass through toInt() and
                        // toString(), so the two always show the same whole-number text.
                        countQuestions.findViewById<TextView>(R.id.text_count).text =
                            dashboardData.newQuestionCount.toInt().toString()
                        countQuestions.findViewById<TextView>(R.id.text_desc).text =
                            getString(R.string.new_questions,
                                dashboardData.newQuestionCount.toInt().toString())

                        countUpdates.findViewById<TextView>(R.id.text_count).text =
                            dashboardData.newFeedCount.toInt().toString()
                        countUpdates.findViewById<TextView>(R.id.text_desc).text =
                            getString(R.string.new_updates,
                                dashboardData.newFeedCount.toInt().toString())

                        countArticles.findViewById<TextView>(R.id.text_count).text =
                            dashboardData.newLibraryCount.toInt().toString()
                        countArticles.findViewById<TextView>(R.id.text_desc).text =
                            getString(R.string.new_articles,
                                dashboardData.newLibraryCount.toInt().toString())

                        // With a highlight, its title is always shown. The click listener is added
                        // only when docurl is present, and the image is loaded and revealed only
                        // when image is present; otherwise imageHighlight keeps its layout
                        // visibility.
                        if (dashboardData.highlight != null) {
                            textHighlightDesc.text = dashboardData.highlight.title
                            if (dashboardData.highlight.docurl != null) {
                                textHighlightDesc.setOnClickListener(
                                    HighlightClickListener(this@MainDashboard,
                                        dashboardData))
                            }
                            
                            if (dashboardData.highlight.image != null) {
                                // Image paths from the server are relative and get
                                // NetworkService.GLOBAL_IMAGE_URL prepended. A grey placeholder
                                // shows until the load finishes, and DiskCacheStrategy.RESULT
                                // caches the final transformed image on disk.
                                Glide.with(requireContext()).load(NetworkService.GLOBAL_IMAGE_URL + dashboardData.highlight.image).placeholder(ColorDrawable(resources.getColor(R.color.grey))).diskCacheStrategy(
                                    DiskCacheStrategy.RESULT)
                                    .into(imageHighlight)
                                imageHighlight.visibility = View.VISIBLE
                            }
                        }

                        // The header background is replaced only when the server sends one;
                        // otherwise the layout's image stays.
                        if (dashboardData.background != null) {
                            Glide.with(requireContext())
                                .load(NetworkService.GLOBAL_IMAGE_URL + dashboardData.background)
                                .placeholder(ColorDrawable(resources.getColor(R.color.grey)))
                                .diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageHeaderBg)
                        }

                    }
                } else if (resource.status == NetworkStatus.FAILED) {

                }
            }
        })

        // Articles section. Each SUCCESS with a list builds a new adapter and layout manager and
        // hides the empty text. A SUCCESS with a null list changes nothing, and FAILED shows the
        // empty text set earlier to articles_empty.
        model.libUpdates.observe(viewLifecycleOwner, object : Observer<NetworkResource<HelpFeedDocuments>> {
            override fun onChanged(it: NetworkResource<HelpFeedDocuments>) {

                if (it.status == NetworkStatus.SUCCESS) {
                    val data = it.data as HelpFeedDocuments

                    if (data.resultsList != null) {
                        val dashLibUpdatesAdapter =
                            DashLibUpdatesAdapter(requireContext(), data.resultsList, true)
                        val recyclerView =
                            layoutArticles.findViewById<RecyclerView>(R.id.recycler_horizontal_list)
                        recyclerView.visibility = View.VISIBLE
                        val linearLayoutManager = LinearLayoutManager(requireContext())
                        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                        recyclerView.layoutManager = linearLayoutManager
                        recyclerView.adapter = dashLibUpdatesAdapter
                        layoutArticles.findViewById<TextView>(R.id.text_empty).visibility = View.GONE
                    }
                } else if (it.status == NetworkStatus.FAILED) {
                    layoutArticles.findViewById<TextView>(R.id.text_empty).visibility = View.VISIBLE
                }
            }

        })

        // Updates section, handled the same way as articles: a new horizontal adapter on each
        // non-null SUCCESS, and the empty text shown on FAILED.
        model.helpFeed.observe(viewLifecycleOwner, object : Observer<NetworkResource<MFeedRoot>> {
            override fun onChanged(it: NetworkResource<MFeedRoot>) {

                if (it.status == NetworkStatus.SUCCESS) {
                    val data = it.data as MFeedRoot

                    if (data.resultsList != null) {
                        val feedAdapter =
                            FeedAdapter(requireContext(), data.resultsList, true)
                        val recyclerView =
                            layoutUpdates.findViewById<RecyclerView>(R.id.recycler_horizontal_list)
                        recyclerView.visibility = View.VISIBLE
                        val linearLayoutManager = LinearLayoutManager(requireContext())
                        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                        recyclerView.layoutManager = linearLayoutManager
                        recyclerView.adapter = feedAdapter
                        layoutUpdates.findViewById<TextView>(R.id.text_empty).visibility =
                            View.GONE
                    }
                } else if (it.status == NetworkStatus.FAILED) {
                    layoutUpdates.findViewById<TextView>(R.id.text_empty).visibility = View.VISIBLE
                }
            }
        })

        // Feeds the questions list both for the first loadQuestionData call and for every chip
        // filter. hideProgress here ends the spinner that a chip tap starts with showProgress.
        // This observer never touches the empty text.
        model.questionData.observe(viewLifecycleOwner, object : Observer<NetworkResource<QuestionResponse>> {
            override fun onChanged(questionData: NetworkResource<QuestionResponse>) {
                if (questionData.status == NetworkStatus.SUCCESS) {
                    hideProgress()
                    val data = questionData.data as QuestionResponse
                    if (data.resultsList != null) {
                        val dashQsAdapter =
                            DashQsAdapter(requireContext(), data.resultsList)
                        val recyclerView =
                            layoutQuestions.findViewById<RecyclerView>(R.id.recycler_horizontal_list)
                        recyclerView.visibility = View.VISIBLE
                        val linearLayoutManager = LinearLayoutManager(requireContext())
                        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                        recyclerView.layoutManager = linearLayoutManager
                        recyclerView.adapter = dashQsAdapter
                    }
                }

            }

        })



        // Templates section. Unlike the others, a SUCCESS with a null list shows the empty text
        // and swaps its wording from template_empty to dash_temp_empty.
        model.recentTemplateSubmissions.observe(viewLifecycleOwner, object : Observer<NetworkResource<MTemplateCategory>> {
            override fun onChanged(it: NetworkResource<MTemplateCategory>) {

                if (it.status == NetworkStatus.SUCCESS) {
                    val data = it.data as MTemplateCategory
                    if (data.resultsList != null) {
                        val dashboardTemplatesAdapter =
                            DashboardTemplatesAdapter(requireContext(), data.resultsList)
                        val recyclerView =
                            layoutTemplates.findViewById<RecyclerView>(R.id.recycler_horizontal_list)
                        recyclerView.visibility = View.VISIBLE
                        val linearLayoutManager = LinearLayoutManager(requireContext())
                        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                        recyclerView.layoutManager = linearLayoutManager
                        recyclerView.adapter = dashboardTemplatesAdapter
                        layoutTemplates.findViewById<TextView>(R.id.text_empty).visibility =
                            View.GONE
                    } else {
                        layoutTemplates.findViewById<TextView>(R.id.text_empty).visibility =
                            View.VISIBLE
                        layoutTemplates.findViewById<TextView>(R.id.text_empty).text =
                            getString(R.string.dash_temp_empty)
                    }
                }
            }

        })

        // Each "view all" link opens the full screen for its section through the host activity.
        layoutQuestions.findViewById<TextView>(R.id.text_viewall).setOnClickListener {
            showFragmentHomeActivity(QsFragment())
        }

        // Clears the shared static draft state in Constants and the flags on CreateQsTextFragment
        // and QsAddInformationFragment, so the new template question starts empty instead of
        // reusing an earlier draft. openEvent repeats the same reset for type 1, and the two lists
        // must stay in step.
        layoutTemplates.findViewById<TextView>(R.id.text_viewall).setOnClickListener {
            CreateQsTextFragment.islocationNeeds = true
            CreateQsTextFragment.isTemplate = true
            Constants.question_title = null
            Constants.annotedlist = null
            Constants.question_video_data = null
            Constants.question_origin_image = null
            Constants.question_image = null
            Constants.question_image_data = null
            Constants.categorylist = null
            Constants.categoryGrouplist = null
            Constants.selectall_flag = false
            Constants.sharedlist = null
            Constants.assign_user_id = null
            Constants.totalrecommendation = 0

            QsAddInformationFragment.isVideoFragment = false
            showFragmentHomeActivity(QsAddCategoryFragment())
        }

        layoutArticles.findViewById<TextView>(R.id.text_viewall).setOnClickListener {
            showFragmentHomeActivity(LibCateFragment())
        }

        layoutUpdates.findViewById<TextView>(R.id.text_viewall).setOnClickListener {
            showFragmentHomeActivity(FeedFragment())
        }

        imgAvatar.setOnClickListener {
            showFragmentHomeActivity(AccountFragment())
        }

        // The avatar is replaced only when the profile image path passes isValid; tapping it opens
        // the account screen either way.
        if (isValid(getProfileImageURL())) {
            Glide.with(requireActivity())
                .load(NetworkService.GLOBAL_IMAGE_URL + getProfileImageURL()).into(imgAvatar)
        }


        // The menu opens only when Utility.checkPermission accepts "CG"; otherwise the tap does
        // nothing here.
        addFab.setOnClickListener { view ->
            if (Utility.checkPermission(activity, "CG")) {
                showPopupMenu(view)
            }
        }
    }

    /**
     * Builds a new popup on each call. With more than one action item it shows them as a vertical
     * list; with exactly one it skips the popup and dispatches that action; with none it shows a
     * toast.
     */
    fun showPopupMenu(view : View) {
        val inflater = LayoutInflater.from(activity)
        // Inflated against a parent, so that it keeps its layout's width, which the window takes below.
        val menuView = inflater.inflate(R.layout.main_menu_view, FrameLayout(requireContext()), false)

        popupWindow = PopupWindow(activity)
        val recyclerMenu = menuView.findViewById<RecyclerView>(R.id.recycler_menu)
        val iconClose = menuView.findViewById<View>(R.id.icon_close)
        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerMenu.layoutManager = linearLayoutManager
        recyclerMenu.addItemDecoration(DividerItemDecoration(activity,
            DividerItemDecoration.VERTICAL))

        val menuList = createActionItemMenu()

        // menuList is never null, so this check decides between a list with items and the toast
        // shown for an empty one.
        if (isValid(menuList)) {
            if (menuList.size > 1) {
                recyclerMenu.adapter = MainMenuAdapter(activity, menuList)
                popupWindow.setContentView(menuView)
                popupWindow.width = menuView.layoutParams.width
                popupWindow.isOutsideTouchable = true
                // The offsets are in pixels. x −300 shifts the popup left, and y is four anchor
                // heights upward; for example, a 56-pixel-high button gives −224, so the menu
                // opens above the button.
                popupWindow.showAsDropDown(view, -300, -view.height * 4)
            } else if (menuList.size == 1) {
                val item = menuList[0]
                // Goes through the same OpenEvent dispatch a menu tap would, so openEvent still
                // applies its permission check and routing.
                performAction(item.type)
            }
        } else {
            Toast.makeText(activity, getString(R.string.no_menu_config_found), Toast.LENGTH_LONG).show()
        }

        // The close icon is wired in every branch, but it can only be tapped when the popup was
        // shown.
        iconClose.setOnClickListener {
            popupWindow.dismiss()
        }

    }

    /**
     * Wraps the type under the "type" key in a bundle and posts it as an OpenEvent, which
     * openEvent receives and routes.
     */
    private fun performAction(type: Int) {
        val bundle = Bundle()
        bundle.putInt("type", type)
        postEventOnMainThread(OpenEvent(true, bundle))
    }

    /**
     * Otto subscriber that dispatches an action type. It needs non-null extras, dismisses the
     * popup first, and requires the camera permission for every type, including those that never
     * use the camera. When the permission is missing it requests CAMERA with request code 124 and
     * opens nothing.
     */
    @Subscribe
    fun openEvent(openEvent: OpenEvent) {

        if (isValid(openEvent) && isValid(openEvent.extras)) {
            popupWindow.dismiss()
            // A bundle without "type" gives −1, and the type != -1 check then does nothing.
            val type = openEvent.getExtras().getInt("type", -1)
            val permission: Boolean = Utility.checkPermission(context, "camera")
            if (permission) {
                Log.d("camera7", "onCreateView: 1$permission")
                if (type != -1) {
                    if (type == 3) {
                        // Type 3 is labelled as a new question in createActionItemMenu, and here
                        // it opens the camera screen.
                        showFragmentHomeActivity(CameraFragment())
                    } else if (type == 2) {
                        // Type 2, the video session item, which is added only when the host
                        // activity reports video sessions enabled.
                        getAllReps(TemplateBaseFragment.VideoSession.NORMAL)
                    } else if (type == 1) {
                        // Same draft reset as the templates "view all" link before
                        // QsAddCategoryFragment opens.
                        CreateQsTextFragment.islocationNeeds = true
                        CreateQsTextFragment.isTemplate = true
                        Constants.question_title = null
                        Constants.annotedlist = null
                        Constants.question_video_data = null
                        Constants.question_origin_image = null
                        Constants.question_image = null
                        Constants.question_image_data = null
                        Constants.categorylist = null
                        Constants.categoryGrouplist = null
                        Constants.selectall_flag = false
                        Constants.sharedlist = null
                        Constants.assign_user_id = null
                        Constants.totalrecommendation = 0

                        QsAddInformationFragment.isVideoFragment = false
                        showFragmentHomeActivity(QsAddCategoryFragment())
                    } else if (type == 4) {

                        // Opens the same CameraFragment as type 3; the only difference on this
                        // path is "action" set to 1 in its arguments.
                        val bundle = Bundle()
                        bundle.putInt("action", 1)
                        showFragmentHomeActivity(CameraFragment(), bundle)

                    } else if (type == 5) {
                        // Type 5 starts a separate activity instead of swapping a fragment in the
                        // host.
                        startActivity(Intent(activity, InstructionsContainer::class.java))

                    }
                }
            } else {
                Log.d("camera7", "onCreateView: 1$permission")
                ActivityCompat.requestPermissions(requireActivity(), arrayOf(
                    Manifest.permission.CAMERA),
                    124)
            }
        }
    }

    /**
     * Turns the first company result's questionMenu into action items, in this order: question
     * (3), template (1), video session (2), scan (4), instructions (5). These type codes are what
     * onViewCreated and openEvent act on. The list is empty when company or questionMenu fails
     * isValid. For example, a questionMenu holding "text" and "scan" gives [3, 4], so the popup
     * lists two rows.
     */
    private fun createActionItemMenu() : ArrayList<ActionItem> {

        if (isValid(NetworkService.company)) {
            val actionItemArrayList = ArrayList<ActionItem>()
            val company = NetworkService.company
            if (isValid(company.resultsList[0].questionMenu)) {
                if (company.resultsList[0].questionMenu.contains("text")) {
                    val title = "${getString(R.string._new)} ${getLabel("question")}"
                    actionItemArrayList.add(ActionItem(resources.getDrawable(R.drawable.question), title, 3))
                }
                if (company.resultsList[0].questionMenu.contains("template")) {
                    val title = "${getString(R.string._new)} ${getLabel("template")}"
                    actionItemArrayList.add(ActionItem(resources.getDrawable(R.drawable.template), title, 1))
                }
                // The video session item comes from the host activity's setting, not from
                // questionMenu, but it is still added only when questionMenu itself is valid.
                if (activity is HomeActivity) {
                    val activity = activity as HomeActivity
                    if (activity.isVideoSessionEnabled()) {
                        val title = "${getString(R.string._new)} ${getLabel("videoSession")}"
                        actionItemArrayList.add(ActionItem(resources.getDrawable(R.drawable.video), title, 2))
                    }
                }
                if (company.resultsList[0].questionMenu.contains("scan")) {
                    // Scan and instructions use fixed string resources instead of getLabel, so
                    // their wording is not configurable.
                    val title = getString(R.string.new_scan)
                    actionItemArrayList.add(ActionItem(resources.getDrawable(R.drawable.scan), title, 4))
                }
                if (company.resultsList[0].questionMenu.contains("instruction")) {
                    val title = getString(R.string.instructions)
                    actionItemArrayList.add(ActionItem(resources.getDrawable(R.drawable.template), title, 5))
                }
            }
            return actionItemArrayList
        }
        return ArrayList<ActionItem>()
    }

    override fun onNotifyEvent(ev: NotifyEvent?) {
        TODO("Not yet implemented")
    }

    /**
     * Otto subscriber that hands a library pick to openDocument.
     */
    @Subscribe
    fun onEvent(event: LibraryPickerEvent) {
        openDocument(event)
    }

    /**
     * Inflates four chips (open, resolved, high priority, critical), each with a tinted dot and a
     * tag, and appends them to questionCountView in that order. All four share one click listener
     * that highlights the tapped chip and reloads the question list with that filter.
     */
    private fun populateQuestionCount(questionCountView : LinearLayout, data : QsCount) {
        val openCountView = LayoutInflater.from(requireContext()).inflate(R.layout.view_question_count, null)
        val resolveCountView = LayoutInflater.from(requireContext()).inflate(R.layout.view_question_count, null)
        val highPriorityCountView = LayoutInflater.from(requireContext()).inflate(R.layout.view_question_count, null)
        val criticalPriorityCountView = LayoutInflater.from(requireContext()).inflate(R.layout.view_question_count, null)

        // Each chip gets its own drawable tinted with SRC_ATOP: white for open, resolved_green for
        // resolved, md_red_A400 for high and md_red_A700 for critical.
        var openQsDot = requireContext().getDrawable(R.drawable.circle_color)
        openQsDot?.apply {
            setColorFilter(PorterDuffColorFilter(requireContext().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP))
        }
        openCountView.findViewById<View>(R.id.text_count_indicator).setBackgroundDrawable(openQsDot)

        var resolveQsDot = requireContext().getDrawable(R.drawable.circle_color)
        resolveQsDot?.apply {
            setColorFilter(PorterDuffColorFilter(requireContext().getColor(R.color.resolved_green), PorterDuff.Mode.SRC_ATOP))
        }
        resolveCountView.findViewById<View>(R.id.text_count_indicator).setBackgroundDrawable(resolveQsDot)

        var highQsDot = requireContext().getDrawable(R.drawable.circle_color)
        highQsDot?.apply {
            setColorFilter(PorterDuffColorFilter(requireContext().getColor(R.color.md_red_A400), PorterDuff.Mode.SRC_ATOP))
        }
        highPriorityCountView.findViewById<View>(R.id.text_count_indicator).setBackgroundDrawable(highQsDot)

        var criticalQsDot = requireContext().getDrawable(R.drawable.circle_color)
        criticalQsDot?.apply {
            setColorFilter(PorterDuffColorFilter(requireContext().getColor(R.color.md_red_A700), PorterDuff.Mode.SRC_ATOP))
        }
        criticalPriorityCountView.findViewById<View>(R.id.text_count_indicator).setBackgroundDrawable(criticalQsDot)


        // The shared listener switches on these tag strings, so renaming one means changing the
        // matching when branch too.
        openCountView.tag = "open"
        resolveCountView.tag = "resolved"
        highPriorityCountView.tag = "high_priority"
        criticalPriorityCountView.tag = "critical"

        // Keeps a single selection: all four chips are reset to a white card with
        // question_count_color text, then the tapped one turns fluidblue with white text.
        val clickListener = View.OnClickListener { v ->
            Utility.clickAnimation(v)
            if (v.tag != null) {
                openCountView.findViewById<CardView>(R.id.item_count).setCardBackgroundColor(
                    resources.getColor(R.color.white, null))
                criticalPriorityCountView.findViewById<CardView>(R.id.item_count).setCardBackgroundColor(
                    resources.getColor(R.color.white, null))
                highPriorityCountView.findViewById<CardView>(R.id.item_count).setCardBackgroundColor(
                    resources.getColor(R.color.white, null))
                resolveCountView.findViewById<CardView>(R.id.item_count).setCardBackgroundColor(resources.getColor(R.color.white, null))

                openCountView.findViewById<TextView>(R.id.text_count).setTextColor(
                    resources.getColor(R.color.question_count_color, null))
                criticalPriorityCountView.findViewById<TextView>(R.id.text_count).setTextColor(
                    resources.getColor(R.color.question_count_color, null))
                highPriorityCountView.findViewById<TextView>(R.id.text_count).setTextColor(
                    resources.getColor(R.color.question_count_color, null))
                resolveCountView.findViewById<TextView>(R.id.text_count).setTextColor(
                    resources.getColor(R.color.question_count_color, null))



                v.findViewById<CardView>(R.id.item_count).setCardBackgroundColor(resources.getColor(R.color.fluidblue, null))
                v.findViewById<TextView>(R.id.text_count).setTextColor(resources.getColor(R.color.white, null))

                // The spinner started here is hidden by the questionData observer when the
                // filtered result arrives with SUCCESS.
                setLoading()
                showProgress()
                when (v.tag) {
                    "open" -> {
                        // Open and resolved use the same loader; the boolean picks between them,
                        // with false for open and true for resolved.
                        model.loadOpenQuestionData(false)
                    }
                    "resolved" -> {
                        model.loadOpenQuestionData(true)
                    }
                    "high_priority" -> {
                        model.loadHighPriorityQuestionData()
                    }
                    "critical" -> {
                        model.loadCriticalPriorityQuestionData()
                    }
                }
            }
        }

        openCountView.setOnClickListener(clickListener)
        resolveCountView.setOnClickListener(clickListener)
        highPriorityCountView.setOnClickListener(clickListener)
        criticalPriorityCountView.setOnClickListener(clickListener)

        // Each label is the status string followed by the count in parentheses; an openCount of 5
        // appends "(5)" to the open string. If data fails isValid, the chips keep their layout
        // text but are still added and clickable.
        if (isValid(data)) {
            openCountView.findViewById<TextView>(R.id.text_count).text = getString(R.string.open) + "(" + data.openCount + ")"
            resolveCountView.findViewById<TextView>(R.id.text_count).text = getString(R.string.resolved) + "(" + data.resolveCount + ")"
            highPriorityCountView.findViewById<TextView>(R.id.text_count).text = getString(R.string.high_txt) + "(" + data.highPriorityCount + ")"
            criticalPriorityCountView.findViewById<TextView>(R.id.text_count).text = getString(R.string.critical_txt) + "(" + data.criticalPriorityCount + ")"
        }

        // Insertion order is the order the chips appear in the row.
        questionCountView.addView(openCountView)
        questionCountView.addView(resolveCountView)
        questionCountView.addView(highPriorityCountView)
        questionCountView.addView(criticalPriorityCountView)
    }

    /**
     * For request code 130, the menu is reopened at addFab only when a result exists and the first
     * permission was granted. An empty grantResults array does nothing. All other codes go to the
     * base class.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        if (requestCode == 130) {
            if (grantResults.size > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                showPopupMenu(addFab)
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }


}
