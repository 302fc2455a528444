/*
 * A handbook search screen that takes a typed query, asks the presenter for matching posts and
 * shows them in a paged list. Submitting a search sends the query with offset 0, and the results
 * arrive in showHandbookData, which builds a fresh adapter. Scrolling then requests further pages,
 * which loadMoreHandbookData appends. searchQuery and adapterPost are the state shared across
 * these steps. showHandbookData must run before any later page arrives.
 */
package no.evverio.teq.features.handBook

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_handbook_filtered_list.*
import me.grantland.widget.AutofitTextView
import no.evverio.teq.R
import no.evverio.teq.base.BaseActivity
import no.evverio.teq.base.OnLoadMoreListener
import no.evverio.teq.models.HandbookModel
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.context
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk25.coroutines.onClick
import javax.inject.Inject

class FilteredHandbookListActivity : BaseActivity(), FilteredHandbookListMvpView {

    /**
     * Replaced on every new result set; it is lateinit, so loadMoreHandbookData throws if it runs
     * before showHandbookData has assigned it.
     */
    lateinit var adapterPost: HandbookPostAdapter

    /**
     * Holds the last submitted query; it stays empty until a search with non-empty text is made.
     */
    private var searchQuery: String = ""

    @Inject
    lateinit var presenter: FilteredHandbookListPresenter<FilteredHandbookListMvpView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_handbook_filtered_list)

        AppHelper.isHomeScreen = false

        supportActionBar?.setCustomView(R.id.toolbar)
        title = ""
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_left)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Injection must come before attachView because presenter is lateinit and unset until
        // then.
        activityComponent.inject(this)
        presenter.attachView(this)

        rv_handbook_filtered_list.setLayoutManager(LinearLayoutManager(context))

        backButton.setOnClickListener {
            onBackPressed()
        }

        // Clearing the text fires onTextChanged with length 0, which swaps the icons back to the
        // search one.
        iv_clear.onClick {
            et_handbook_filter.setText("")
        }

        et_handbook_filter.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Shows exactly one icon: typing "a" gives length 1 and shows clear, while deleting it
            // gives length 0 and shows search.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().length > 0) {
                    iv_clear.visibility = View.VISIBLE
                    iv_search.visibility = View.GONE
                } else {
                    iv_search.visibility = View.VISIBLE
                    iv_clear.visibility = View.GONE
                }
            }

        })

        // Returns true only for the search key with non-empty text; otherwise it returns false, so
        // the keyboard's default handling applies and the current results stay.
        et_handbook_filter.setOnEditorActionListener { v, actionId, event ->
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (v!!.getText().toString().length > 0) {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)

                    searchQuery = v.getText().toString()
                    // Offset 0 asks for the first page of a new query.
                    presenter.getFilteredList(searchQuery,0)
                    handled = true
                }
            }
            handled
        }

        // Sets the icons for the starting empty field, because the watcher has not fired yet.
        iv_clear.visibility = View.GONE
        iv_search.visibility = View.VISIBLE

        // bottom Menu

        val layoutNormal = findViewById<View>(R.id.layout_normal_assignment_footer)

        val layoutAssignment = layoutNormal.find<LinearLayout>(R.id.footer_layout_assignment)
        layoutAssignment.onClick {
        }

        val layoutTimeSheet = layoutNormal.find<LinearLayout>(R.id.footer_layout_time_sheet)
        layoutTimeSheet.onClick {
            redirectHomeActivity(AppHelper.TIME_SHEET_TAB)
        }

        val layoutHandbook = layoutNormal.find<LinearLayout>(R.id.footer_layout_handbook)
        layoutHandbook.onClick {
            redirectHomeActivity(AppHelper.HAND_BOOOK_TAB)
        }

        val layoutNews = layoutNormal.find<LinearLayout>(R.id.footer_layout_news)
        layoutNews.onClick {
            redirectHomeActivity(AppHelper.NEWS_TAB)
        }

        // Tints the handbook footer item so it reads as the current section.
        var dynamicCol: Int = ContextCompat.getColor(this, R.color.text_blue)
        layoutNormal.find<ImageView>(R.id.iv_footer_handbook).setColorFilter(dynamicCol)
        layoutNormal.find<AutofitTextView>(R.id.tv_footer_handbook).setTextColor(dynamicCol)
    }

    override fun showHandbookData(handbookModel: HandbookModel) {
        val mPostList = handbookModel.postList
        val query = searchQuery
        // A new adapter drops every page loaded for the previous query.
        adapterPost = HandbookPostAdapter(mPostList, rv_handbook_filtered_list)
        adapterPost.totalItem = handbookModel.recordsTotal

        rv_handbook_filtered_list.setAdapter(adapterPost)

        adapterPost.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(currentPage: Int?) {
                // The offset is the count of rows already held, and the query is the one that
                // produced these results, so later edits to the field do not change it.
                presenter.LoadMore(query, adapterPost.totalItemCount)
            }
        })

        adapterPost.notifyDataSetChanged()
    }

    /**
     * Appends the next page to the current adapter, then clears isLoading so that further
     * scrolling can ask for another page.
     */
    override fun loadMoreHandbookData(t: HandbookModel) {
        adapterPost.addToHandbookPostList(t.postList)
        adapterPost.isLoading = false
        adapterPost.notifyDataSetChanged()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Always returns true, discarding super's result; the home arrow finishes the screen directly.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> finish()
            else -> super.onOptionsItemSelected(item)
        }
        return true
    }
}
