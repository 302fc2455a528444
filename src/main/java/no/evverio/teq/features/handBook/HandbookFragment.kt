/*
 * Shows a handbook screen made of three parts: a row of category tabs across the top, a horizontal
 * breadcrumb row, and a child post fragment that shows content. After the view is created it asks
 * the presenter for the category list. showHandBookCategoryList then selects the first category,
 * loads its post and wires the tab clicks. Sub-category clicks reported by the child fragment are
 * appended to the breadcrumbs, and clicking a breadcrumb loads that entry's post. onCreateView
 * must inject and attach the presenter before onViewCreated makes its request.
 */
package no.evverio.teq.features.handBook

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import javax.inject.Inject
import no.evverio.teq.R
import no.evverio.teq.base.BaseFragment
import no.evverio.teq.models.HandbookCategoryModel
import no.evverio.teq.models.HandbookModel
import no.evverio.teq.models.HandbookNavigationModel
import org.jetbrains.anko.sdk25.coroutines.onClick

class HandbookFragment : BaseFragment(), HandbookMvpView {

    /**
     * Set by fragmentComponent.inject in onCreateView; reading it earlier throws because it is
     * lateinit.
     */
    @Inject
    lateinit var presenter: HandbookPresenter<HandbookMvpView>
    var categoryList = ArrayList<HandbookCategoryModel>()
    /**
     * One child instance for the fragment's lifetime: the same object is added to the container,
     * given the listener and sent every fetchPostDetails call.
     */
    private val handbookPostFragment = HandbookPostFragment()
    /**
     * Starts empty and is shared by the breadcrumb RecyclerView, the sub-category callback that
     * appends to it and the tab callback that clears it.
     */
    val navigationAdapter = HandbookNavigationAdapter(ArrayList())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Must run before attachView, since presenter is only assigned by this injection.
        fragmentComponent.inject(this)

        presenter.attachView(this)
        val view = inflater.inflate(R.layout.fragment_handbook, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // replace keeps a single post fragment in layout_handbook_post.
        childFragmentManager
                .beginTransaction()
                .replace(R.id.layout_handbook_post, handbookPostFragment)
                .commit()

        val categoryTopList = requireView().findViewById<RecyclerView>(R.id.rv_handbook_category_top)
        categoryTopList.layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.HORIZONTAL, false)
        val navigationList = requireView().findViewById<RecyclerView>(R.id.rv_handbook_navigation)
        navigationList.layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.HORIZONTAL, false)

        // Same RecyclerView as navigationList above, looked up again.
        val navigationRecycler = requireView().findViewById<RecyclerView>(R.id.rv_handbook_navigation)
        navigationRecycler.adapter = navigationAdapter
        navigationAdapter.listener = object : HandbookNavigationAdapter.HandbookNavigationListener {
            override fun OnNavigationClick(model: HandbookNavigationModel) {
                handbookPostFragment.fetchPostDetails(model.handbookId)
            }
        }
        // A sub-category picked inside the post shows the breadcrumb row and pushes the entry onto
        // it.
        handbookPostFragment.fragmentListener = object : HandbookPostFragmentListener {
            override fun onSubCategoryClick(model: HandbookNavigationModel) {
                val navigationRecyclerView = requireView().findViewById<RecyclerView>(R.id.rv_handbook_navigation)
                navigationRecyclerView.visibility = View.VISIBLE
                navigationAdapter.addItem(model)
            }
        }

        presenter.requestForCategoryList()

        val filterText = requireView().findViewById<TextView>(R.id.tv_handbook_filter)
        filterText.onClick {
            goToHandbookFilterActivity()
        }
    }

    private fun goToHandbookFilterActivity() {
        val intent = Intent(activity, FilteredHandbookListActivity::class.java)
        startActivity(intent)
    }


    override fun showHandBookCategoryList(model: List<HandbookCategoryModel>) {
        // The cast requires the presenter to pass an ArrayList; any other List implementation
        // throws ClassCastException here.
        categoryList = model as ArrayList<HandbookCategoryModel>
        // An empty list leaves the tab row without an adapter and loads no post.
        if (!categoryList.isEmpty()) {
            handbookPostFragment.fetchPostDetails(categoryList[0].id)

            // The screen opens on category 0: its post is fetched and its tab is flagged as
            // clicked before the adapter is built.
            categoryList[0].isClicked = true
            val adapter = HandbookCategoryTopAdapter(categoryList)
            val categoryTopList = requireView().findViewById<RecyclerView>(R.id.rv_handbook_category_top)
            categoryTopList.adapter = adapter
            adapter.listener = object : HandbookCategoryTopAdapter.HandbookCategoryListener {
                override fun onTopCategoryClick(model: HandbookCategoryModel) {
                    // Switching tabs resets the breadcrumbs and hides the row until a sub-category
                    // is chosen again.
                    navigationAdapter.clearItems()
                    val navigationList = requireView().findViewById<RecyclerView>(R.id.rv_handbook_navigation)
                    navigationList.visibility = View.GONE

                    handbookPostFragment.fetchPostDetails(model.id)
                }
            }
        }

    }

    /**
     * These view callbacks are left empty; post loading goes through handbookPostFragment instead.
     */
    override fun dismissRefreshLoader() {
    }

    override fun fetchPostDetails(handbookId: Int) {
    }

    override fun showHandbookData(model: HandbookModel) {
    }


    interface HandbookPostFragmentListener {
        fun onSubCategoryClick(model: HandbookNavigationModel)
    }
}
