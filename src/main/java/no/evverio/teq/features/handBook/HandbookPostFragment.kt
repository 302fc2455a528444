/*
 * Shows a handbook's categories and posts in two vertical lists, filled when the presenter
 * delivers a HandbookModel. onCreateView injects dependencies and attaches this view to the
 * presenter before inflating the layout, and onViewCreated then gives both RecyclerViews their
 * layout managers. When data arrives, showHandbookData builds fresh adapters, and a tap on a
 * subcategory requests that subcategory's posts and passes a navigation model to fragmentListener.
 */
package no.evverio.teq.features.handBook

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import javax.inject.Inject

import no.evverio.teq.R
import no.evverio.teq.base.BaseFragment
import no.evverio.teq.models.HandbookCategoryModel
import no.evverio.teq.models.HandbookModel
import no.evverio.teq.models.HandbookNavigationModel

class HandbookPostFragment : BaseFragment(), HandbookMvpView {

    @Inject
    lateinit var presenter: HandbookPresenter<HandbookMvpView>
    /**
     * Optional receiver of subcategory taps; when it is null, a tap still fetches posts but
     * nothing navigates.
     */
    var fragmentListener: HandbookFragment.HandbookPostFragmentListener? = null

    override fun showHandBookCategoryList(categoryList: List<HandbookCategoryModel>) {
    }

    /**
     * Each call replaces both adapters, so a subcategory tap leads to a new request whose result
     * rebuilds both lists.
     */
    override fun showHandbookData(model: HandbookModel) {
        val categoryAdapter = HandbookCategoryAdapter(model.categoryList)
        requireView().findViewById<RecyclerView>(R.id.rv_handbook_category).adapter = categoryAdapter

        val postAdapter = HandbookPostAdapter(model.postList)
        requireView().findViewById<RecyclerView>(R.id.rv_handbook_post).adapter = postAdapter

        categoryAdapter.listener = object : HandbookCategoryAdapter.HandbookCategoryListener {
            // The tapped model's id is used both as the post request key and as handbookId in the
            // navigation model, with its name as the title.
            override fun OnHandbookSubCategoryClick(model: HandbookCategoryModel) {
                fetchPostDetails(model.id)
                val handbookNavigationModel = HandbookNavigationModel()
                handbookNavigationModel.title = model.name
                handbookNavigationModel.handbookId = model.id

                fragmentListener?.onSubCategoryClick(handbookNavigationModel)
            }
        }
    }

    override fun dismissRefreshLoader() {
    }

    override fun fetchPostDetails(handbookId: Int) {
        presenter.requestForPost(handbookId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Injection has to run first because presenter is lateinit, and reading it before
        // injection throws UninitializedPropertyAccessException.
        fragmentComponent.inject(this)
        presenter.attachView(this)
        return inflater.inflate(R.layout.fragment_handbook_post, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // activity!! throws if the fragment is not attached to an activity.
        requireView().findViewById<RecyclerView>(R.id.rv_handbook_category).layoutManager = LinearLayoutManager(activity!!)
        requireView().findViewById<RecyclerView>(R.id.rv_handbook_post).layoutManager = LinearLayoutManager(activity!!)
    }
}
