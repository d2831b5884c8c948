/*
 * Shows an archive or back-issue browser as a ViewPager of pages supplied by
 * ArchivioArretratiAdapter, with a side drawer listing editions on normal-size screens.
 * onCreateView reads the saved page, group, child and TYPE from the fragment's arguments, builds
 * the adapter and wires its callbacks. On normal screens, onActivityCreated then registers a
 * listener so that each page the adapter creates hands over its view and its MenuAdapter.
 * Selection changes are written back into the arguments Bundle, which carries them across
 * re-creation in place of onSaveInstanceState.
 */
package it.taldalor.edicola.archivioarretrati;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import it.taldalor.edicola.R;
import it.taldalor.edicola.main.EdicolaContainer;
import it.taldalor.edicola.menu.utils.DrawerContent;
import it.taldalor.utility.Utility;
import it.telnomex.rest.model.edicola.Issue;

public class ArchivioArretrati extends Fragment implements ViewPager.OnPageChangeListener {

    private ArchivioArretratiAdapter mAdapter;

    private DrawerLayout mDrawerLayout;

    private DrawerContent mDrawerContent;

    private ExpandableListView mDrawerList;

    public ViewPager mViewPager;

    /**
     * mSelectedPosition is the current pager page; selected_group and selected_child index the
     * chosen edition in the drawer menu. All three default to zero when the arguments lack them.
     */
    private int mSelectedPosition = 0,selected_group,selected_child;

    private ArchivioArretratiAdapter.Type type;

    /**
     * The page view most recently reported by the adapter's instantiate callbacks; the drawer
     * click and delete listeners act on it.
     */
    private ViewArchivioArretrati current_view;

    private final String TAG="ArchivioArretrati";


    /**
     * Keeps the adapter's edition choice both in fields and in the arguments, so the next
     * onCreateView restores the same group and child; getArguments must not be null here.
     */
    ViewArchivioArretrati.SelectionEditionCallback onSelectedEdition=new ViewArchivioArretrati.SelectionEditionCallback() {
        @Override
        public void onSelectedEdition(int group,int child) {
            selected_group = group;
            selected_child = child;
            getArguments().putInt("selected_group", selected_group);
            getArguments().putInt("selected_child", selected_child);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on onCreateView having already built mAdapter. On other screens no listener is
        // set, so current_view stays null and the drawer stays locked closed.
        if(Utility.isNormalScreen(getActivity()))
        {
            mAdapter.setOnInstantiateItemListener(new ArchivioArretratiAdapter.OnInstantiateItem() {
                @Override
                public void initArchivio(ViewArchivioArretrati current_view, MenuAdapter selectEdition)
                {
                    enableBtnMulti(selectEdition);
                    ArchivioArretrati.this.current_view = current_view;
                    // Must come after the assignment above, because setOnDeleteAction dereferences
                    // current_view.
                    setOnDeleteAction();
                }

                @Override
                public void initArretrati(ViewArchivioArretrati current_view, MenuAdapter selectEdition)
                {
                    enableBtnMulti(selectEdition);
                    ArchivioArretrati.this.current_view = current_view;
                    setOnDeleteAction();
                }
            });
        }
    }

    private void setOnDeleteAction() {

        current_view.setOnDeleteListener(new ViewArchivioArretrati.OnDelete() {
            @Override
            public void delete(MenuAdapter menuAdapter)
            {
                // Reapplies the adapter and the drawer lock from the menu passed in, so the drawer
                // locks closed if that menu has no groups.
                enableBtnMulti(menuAdapter);
            }

            @Override
            public void editionChanged()
            {
                if((mDrawerLayout != null)&&(mDrawerList!=null))
                    mDrawerLayout.closeDrawer(mDrawerList);

            }
        });

    }

    private void enableBtnMulti(final MenuAdapter menuAdapter)
    {

        // The adapter is set even when it is null or empty; only a menu with at least one group
        // unlocks the drawer, so a null menu or one with zero groups keeps it locked closed.
        mDrawerList.setAdapter(menuAdapter);
        if(menuAdapter!=null&&menuAdapter.getGroupCount()>0)
        {

            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, mDrawerList);
            mDrawerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
            {

                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
                {
                    menuAdapter.setChild_selected(childPosition);
                    menuAdapter.setGroup_selected(groupPosition);
                    menuAdapter.notifyDataSetChanged();
                    // Reads current_view when the click happens, by which time the instantiate
                    // callback has assigned it after calling this method.
                    current_view.refreshGrid();
                    mDrawerLayout.closeDrawer(mDrawerList);
                    // Returning false reports the click as not handled, leaving ExpandableListView
                    // to apply its default behaviour.
                    return false;
                }
            });
        }
        else
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mDrawerList);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_archivioarretrati, null);

        mSelectedPosition = getArguments().getInt("selected_position", 0);
        selected_group = getArguments().getInt("selected_group", 0);
        selected_child = getArguments().getInt("selected_child", 0);

        type = (ArchivioArretratiAdapter.Type)getArguments().getSerializable("TYPE");


        mViewPager = (ViewPager) view.findViewById(R.id.pager_archivioarretrati);

        mDrawerList=(ExpandableListView)view.findViewById(R.id.drawer_list);

        mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);

        if(Utility.isNormalScreen(container.getContext()))
        {
            mDrawerContent = new DrawerContent();
            mDrawerContent.setDrawer(mDrawerLayout, mDrawerList, mViewPager);
        }

        // Starts locked closed; enableBtnMulti unlocks it only once a page supplies a menu with
        // groups.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mDrawerList);


        mAdapter = new ArchivioArretratiAdapter(selected_group,selected_child,getContext(),type);

        mAdapter.setOnSelectedEdition(onSelectedEdition);

        // Opening an issue casts the root view's context to EdicolaContainer, so this fragment
        // must be hosted by that activity; the issue's position is unboxed with intValue.
        mAdapter.setOnIssueClickListener(new IssueAdapter.IssueClick() {
            @Override
            public void apriIssue(Issue issue) {
                ((EdicolaContainer) view.getContext()).apriIssue(issue.getNewspaper(), issue.getEdition(), issue.getIssue(), issue.getIssueDescription(), issue.getPosition().intValue());
            }

            @Override
            public void delete(Issue issue) {

            }
        });


        mViewPager.setAdapter(mAdapter);

        mViewPager.setOnPageChangeListener(this);
        // Restores the page saved in the arguments; later page changes are written back through
        // onPageSelected.
        mViewPager.setCurrentItem(mSelectedPosition);

        ((EdicolaContainer) getActivity()).refreshMenuButtons();

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mAdapter.refreshGridOnRotate();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setSelectedPosition(position);
    }

    private void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
        // Writing into the arguments keeps the page for the next onCreateView, since
        // onSaveInstanceState stores nothing of its own.
        getArguments().putInt("selected_position", selectedPosition);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Toggles the drawer only on normal screens; on other screens the call does nothing.
     */
    public void apriChiudiDrawer()
    {
        if(Utility.isNormalScreen(getContext()))
        {
            if(!mDrawerLayout.isDrawerOpen(mDrawerList))
            {
                mDrawerLayout.openDrawer(mDrawerList);
            }
            else {
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        }

    }
}
