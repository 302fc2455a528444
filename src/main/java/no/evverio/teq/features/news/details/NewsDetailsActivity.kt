/*
 * Displays one news article that the injected presenter loads, and fills the screen when the
 * presenter calls back into showDetailsData. newsId and detailsData hold the article on screen.
 * The bookmark, readers and previous/next handlers read them, so each arriving article replaces
 * both. After a bookmark toggle, showFavoriteStatus requests the same article again so the star
 * matches the reloaded data. The footer items hand off to redirectHomeActivity with a tab
 * constant.
 */
package no.evverio.teq.features.news.details

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_news_details.*
import no.evverio.teq.R
import no.evverio.teq.base.BaseActivity
import no.evverio.teq.models.NewsDetailsModel
import no.evverio.teq.models.response.NewsFavoriteResponse
import no.evverio.teq.models.response.NewsViewerResponse
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.NewsHelper
import no.evverio.teq.utils.getStringFromDate
import no.evverio.teq.utils.isRequireRefresh
import no.evverio.teq.utils.TIME_PATTERN_HOUR_MINUTES
import org.jetbrains.anko.sdk25.coroutines.onClick
import javax.inject.Inject

/**
 * Shows the details of a single news item.
 */
class NewsDetailsActivity : BaseActivity(), NewsDetailsMvpView {

    /**
     * Starts at 0 until onCreate reads the intent extra, and each loaded article's id then
     * replaces it.
     */
    var newsId: Int = 0
    /**
     * Starts as an empty model until the first response arrives. The arrow handlers read its
     * prev_obj and next_obj.
     */
    var detailsData: NewsDetailsModel = NewsDetailsModel()
    /**
     * Taken from the intent and passed unchanged with every details request, including
     * previous/next.
     */
    var tabName: String = ""

    @Inject
    lateinit var presenter: NewsDetailsPresenter<NewsDetailsMvpView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppHelper.isHomeScreen = false
        // Injection must come before attachView, because presenter is lateinit and reading it
        // earlier throws UninitializedPropertyAccessException.
        activityComponent.inject(this)
        presenter.attachView(this)
        setContentView(R.layout.activity_news_details)
        tabName = this@NewsDetailsActivity.intent.extras!!.getString(NewsHelper.TAB_NAME)
        newsId = this@NewsDetailsActivity.intent.extras!!.getInt(NewsHelper.NEWS_ID)
        // setContentView has already inflated the views, so the response can fill them even though
        // setOnClick runs after the request.
        presenter.requestForNewsDetails(newsId, tabName)
        topbar_title.text = getString(R.string.latest_news)
        setOnClick()
    }

    fun setOnClick() {
        // Tints the news footer item blue to mark the current tab.
        val color_blue = ContextCompat.getColor(this, R.color.text_blue)
        iv_footer_news.setColorFilter(color_blue)
        tv_footer_news.setTextColor(color_blue)
        footer_layout_assignment.onClick {
            redirectHomeActivity(AppHelper.ASSIGNMENT_TAB)
        }
        footer_layout_time_sheet.onClick {
            redirectHomeActivity(AppHelper.TIME_SHEET_TAB)
        }
        footer_layout_handbook.onClick {
            redirectHomeActivity(AppHelper.HAND_BOOOK_TAB)
        }

        iv_back_navigation.onClick {
            finish()
        }
        favoriteLayout.setOnClickListener {
            // Marks the result OK and sets the shared isRequireRefresh flag before asking the
            // presenter to toggle the bookmark for newsId.
            isRequireRefresh = true
            setResult(Activity.RESULT_OK)
            presenter.requestForUpdateFavorite(newsId)
        }
        backwordLayout.setOnClickListener {
            // An id of 0 or less means there is no neighbour, so the tap does nothing. For
            // example, prev_obj = 0 leaves the current article shown.
            if (detailsData.prev_obj > 0)
                presenter.requestForNewsDetails(detailsData.prev_obj, tabName)
        }
        forwordLayout.setOnClickListener {
            if (detailsData.next_obj > 0)
                presenter.requestForNewsDetails(detailsData.next_obj, tabName)
        }
        viewerLayout.setOnClickListener {
            presenter.requestForViewserList(newsId)
        }
    }

    /**
     * The response body is not read. Reloading the article lets iv_star follow the
     * is_news_bookmarked value that comes back.
     */
    override fun showFavoriteStatus(newsFavoriteResponse: NewsFavoriteResponse) {
        presenter.requestForNewsDetails(newsId, tabName)
    }

    override fun showViewerData(newsVieweResponse: NewsViewerResponse) {
        showViewerDataDialogue(newsVieweResponse.viewers)
    }

    override fun showDetailsData(detailsData: NewsDetailsModel) {
        this.detailsData = detailsData
        // After previous/next the shown article is the one the bookmark and readers act on.
        newsId = detailsData.id
        tvAuthorName.text = getString(R.string.by) + " " + detailsData.author_name
        tv_details_title.text = detailsData.title
        tv_eye_count.text = detailsData.view_count.toString()
        // The article HTML runs with JavaScript enabled, and its text is drawn at 90% of the
        // default size.
        wv_details.settings.javaScriptEnabled = true
        wv_details.settings.textZoom = 90
        wv_details.loadData(detailsData.body, "text/html; charset=utf-8", "UTF-8")
        tv_read_by.text = getString(R.string.read_by) + " (" + detailsData.view_count + ")"
        // The same publish_date fills two views, a time line and a date line. With "MMM dd yyyy"
        // the date reads like "Mar 05 2021".
        val time_format = getStringFromDate(detailsData.publish_date, TIME_PATTERN_HOUR_MINUTES.toString())
        tv_time.text = time_format
        val datepattern = "MMM dd yyyy"
        val date_format = getStringFromDate(detailsData.publish_date, datepattern)
        tv_date.text = date_format
        if (detailsData.is_news_bookmarked) {
            iv_star.setImageResource(R.drawable.ic_star_fill)
        } else {
            iv_star.setImageResource(R.drawable.ic_star)
        }
        // A null or empty URL shows the placeholder. Otherwise the image view is shown, and
        // onError switches back to the placeholder if loading fails.
        if (detailsData.image_url.isNullOrEmpty()) {
            iv_news_image.visibility = View.GONE
            placeHolderLayout.visibility = View.VISIBLE
        } else {
            iv_news_image.visibility = View.VISIBLE
            placeHolderLayout.visibility = View.GONE
            Picasso.get().load(detailsData.image_url).fit().into(iv_news_image, object : Callback {
                override fun onSuccess() {

                }

                // Fall back to the placeholder when the image cannot be loaded
                override fun onError(e: Exception?) {
                    iv_news_image.visibility = View.GONE
                    placeHolderLayout.visibility = View.VISIBLE
                }

            })
        }

    }

    /**
     * Shows a dialog listing the viewers as a comma-separated string.
     */
    private fun showViewerDataDialogue(viewers: List<String>) {
        // Joins the names with ", ", using i to skip the separator before the first name. For
        // example, [A, B, C] becomes "A, B, C", and an empty list leaves "".
        var list_of_viewer = ""
        val it = viewers.iterator()
        var i =0
        while (it.hasNext()) {
            val res = it.next()
            if(i==0){
                list_of_viewer = res
            }else{
                list_of_viewer += ", " + res
            }
            i++
        }
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialouge_news_viewer_list)
        val tvViewerName: TextView = dialog.findViewById(R.id.tv_viewer_name)
        val tvReadByTitle: TextView = dialog.findViewById(R.id.readByTitle)
        // The count shown is the article's view_count, not the size of the viewers list.
        tvReadByTitle.text = getString(R.string.read_by) + " (" + detailsData.view_count + ")"
        if(!list_of_viewer.isNullOrEmpty()){
         removeLastChar(list_of_viewer)
        }
        tvViewerName.text = list_of_viewer
        dialog.show()
    }
    /**
     * Returns str without its final character. An empty string gives an end index of -1 and throws
     * StringIndexOutOfBoundsException.
     */
    private  fun removeLastChar(str: String): String {
        return str.substring(0, str.length - 1)
    }
}
