/*
 * Shows a newsstand screen made of three parts: a ViewPager of covers fed by EdicolaPagerAdapter,
 * a left list with one entry per newspaper followed by store-link entries, and a right list of the
 * current newspaper's editions. init builds all three from the application's item list. The
 * adapter holds the current issue and edition indexes, and the lists, the page listener and the
 * saved state read them back from it. A left-list click either changes the adapter's issue and
 * rebuilds the right list, or opens Magazine for a store-link entry. init also loads a footer
 * banner and an optional promo web page from the service map, and reruns in full after a
 * configuration change.
 */
package it.taldalor.edicola.edicola;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdSize;

import it.taldalor.edicola.R;
import it.taldalor.edicola.edicola.list.EdicolaList;
import it.taldalor.edicola.edicola.pager.EdicolaPagerAdapter;
import it.taldalor.edicola.main.ApplicationDS;
import it.taldalor.edicola.main.EdicolaContainer;
import it.taldalor.edicola.main.ServiceEnum;
import it.taldalor.utility.Utility;
import it.taldalor.utility.adv.kotlin.AdvCallBack;
import it.taldalor.utility.adv.kotlin.AdvType;
import it.taldalor.utility.adv.kotlin.FactoryAdv;
import it.telnomex.rest.model.edicola.Edition;
import it.telnomex.rest.model.edicola.Issue;
import it.telnomex.rest.model.edicola.LinkStore;
import it.telnomex.rest.model.edicola.NewsstandItem;

import java.util.ArrayList;
import java.util.List;

public class Edicola extends Fragment implements ViewPager.OnPageChangeListener {
    private static final String TAG = "Edicola";
    private View convertView;
    private EdicolaList mEdicolaList;
    private EdicolaList mEdicolaListRight;
    private TextView txtEdizioni;
    private ViewPager mEdicolaPager;
    private RelativeLayout bannerView;
    private RelativeLayout pagerContainer;
    /**
     * Width in dp of the right edition column. configureRightList multiplies it by density to get
     * the pixel shift applied to the pager container when that column is hidden.
     */
    private final int RIGHT_CONTAINER_WIDTH = 110;
    private View container;

    private EdicolaPagerAdapter mEdicolaAdapter;
    /**
     * Pager page to show after init. It is restored from the saved bundle, or read back from the
     * pager before a configuration change.
     */
    int pagerPosition = 0;
    private float density;
    /**
     * Index into items and into the left list; position 0 is the only item whose edition is picked
     * by selectCurrentEditionIndex.
     */
    private int currentIssueIndex = 0;
    private int currentListIssueIndex = 0;
    private int currentEditionIndex = 0;
    /**
     * True while pagerContainer is slid right because the right list is empty, so the slide back
     * to zero runs only once.
     */
    private boolean pagerTranslated = false;
    private WebView promoWebView;
    private List<NewsstandItem> items;
    /**
     * Index into items of the entry last opened from the left list; init sets it to the item shown,
     * so a click on that item is ignored.
     */
    private int lastClickedItem = 0;
    /**
     * Offset of the last swipe step that changed the right list's alpha, used to tell the swipe
     * direction.
     */
    private float pagerLastOffsetX = 0;
    private ApplicationDS applicationDS;
    private com.google.android.gms.ads.doubleclick.PublisherAdView mAdViewBanner;
    /**
     * Kept in a field because init takes no parameters. init clears it after reading it.
     */
    private Bundle savedInstanceState;

    /**
     * The host activity must be an EdicolaContainer, or these casts throw ClassCastException.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        ((EdicolaContainer) getActivity()).visualizzaArchivio();
        ((EdicolaContainer) getActivity()).visualizzaProfilo();
        ((EdicolaContainer) getActivity()).visualizzaPreferiti();
        ((EdicolaContainer) getActivity()).refreshMenuButtons();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // init looks up every view inside convertView, so this must be assigned before init runs.
        convertView = inflater.inflate(R.layout.fragment_edicola, null);
        this.savedInstanceState = savedInstanceState;
        init();

        return convertView;
    }

    /**
     * Order matters: items and the restored indexes come first, then view lookups, then loadAdv
     * (its callback uses container and convertView), then pager and adapter, then the left list,
     * and last the right list, which reads the adapter.
     */
    private void init() {

        applicationDS = (ApplicationDS) getActivity().getApplication();
        items = applicationDS.getEdicolaItems();
        // Only restores on recreation, once; after onConfigurationChanged the fields already hold
        // the values read from the adapter.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt("pageItem", 0);
            currentIssueIndex = savedInstanceState.getInt("issueIndex", 0);
            currentEditionIndex = savedInstanceState.getInt("editionIndex", 0);
            savedInstanceState = null;
        }
        lastClickedItem = currentIssueIndex;
        density = getResources().getDisplayMetrics().density;
        pagerContainer = (RelativeLayout) convertView.findViewById(R.id.pager_container);
        promoWebView = (WebView) convertView.findViewById(R.id.webview_promo_html);
        bannerView = (RelativeLayout) convertView.findViewById(R.id.advBanner);
        // container is the view the banner callback moves up: the bottom container in portrait,
        // the pager in landscape.
        if (Utility.getOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {
            container = convertView.findViewById(R.id.bottom_container);
        }else if (Utility.getOrientation(getActivity()) == Configuration.ORIENTATION_LANDSCAPE){
            container = convertView.findViewById(R.id.edicola_pager);
        }
        loadAdv();
        mEdicolaPager = (ViewPager) convertView.findViewById(R.id.edicola_pager);
        // The fragment receives swipe events so it can fade the right list and rebuild it once the
        // swipe settles.
        mEdicolaPager.setOnPageChangeListener(this);

        mEdicolaAdapter = new EdicolaPagerAdapter(items,getContext());
        // Must run before the adapter is given the indexes. It changes currentEditionIndex only
        // when currentIssueIndex is 0, so any other restored edition index is kept.
        selectCurrentEditionIndex(currentIssueIndex);
        mEdicolaAdapter.setCurrentIssueIndex(currentIssueIndex,currentEditionIndex,false);
        mEdicolaPager.setAdapter(mEdicolaAdapter);
        mEdicolaPager.setCurrentItem(pagerPosition);
        txtEdizioni = convertView.findViewById(R.id.txt_edizioni);

        // Adds the first edition of each item that has editions, so list positions skip
        // edition-less items. Example: items A(2 editions), B(0), C(1) give the list [A0, C0], and
        // any store-link entries are then appended after them.
        List<Edition> list = new ArrayList<Edition>();
        for(NewsstandItem item : items) {
            List<Edition> editions = item.getEditions();
            if (editions.size()>0)
                list.add(editions.get(0));
        }

        if (applicationDS.getLinkStore()!=null&&applicationDS.getLinkStore().size()>0)
            list.addAll(generateFakeEditions(applicationDS.getLinkStore()));

        mEdicolaList = new EdicolaList(convertView,null,list,false,null);
        mEdicolaList.mListAdapter.setSelected(currentIssueIndex);
        mEdicolaList.listView.scrollToPosition(currentIssueIndex);
        mEdicolaList.setEdicolaListClickListener(new EdicolaList.OnEdicolaListClick(){
            @Override
            public void click(int pos,Issue issue) {
                // Store-link entries are recognised by the LINK_STORE_PARAM edition that
                // generateFakeEditions puts on their issue.
                if (!issue.getEdition().equals(Magazine.LINK_STORE_PARAM)) {
                    // The list skips items without editions, so the position is moved past each
                    // of them to become the index into items.
                    for (int k = 0; k <= pos; k++) {
                        // Worked example with items A(2), B(0), C(1): a click on list position 1
                        // reaches k=1, where B has no editions, so pos becomes 2. The loop bound
                        // grows with pos, k=2 finds C with editions, and pos ends at 2, which is
                        // C's index in items.
                        if (items.get(k).getEditions().size() == 0)
                            pos++;
                    }
                    // A click on the item already shown does nothing.
                    if (lastClickedItem != pos) {
                        // Item 0 gets its default edition chosen and the EDIZIONI label. Any other
                        // item opens at edition 0 with the label hidden.
                        if (pos == 0) {
                            selectCurrentEditionIndex(pos);
                            mEdicolaAdapter.setCurrentIssueIndex(pos, currentEditionIndex, true);
                            txtEdizioni.setText("EDIZIONI");
                            txtEdizioni.setVisibility(View.VISIBLE);
                        } else {
                            mEdicolaAdapter.setCurrentIssueIndex(pos, 0, true);
                            txtEdizioni.setText("");
                            txtEdizioni.setVisibility(View.INVISIBLE);
                        }
                        // If the pager is already on page 0, no scroll happens, so the right list
                        // is rebuilt here. Otherwise, scrolling to page 0 ends in
                        // SCROLL_STATE_IDLE, and onPageScrollStateChanged rebuilds it.
                        if (mEdicolaPager.getCurrentItem() == 0)
                            configureRightList();
                        else
                            mEdicolaPager.setCurrentItem(0, true);
                        lastClickedItem = pos;
                    }
                }else{
                    // For store entries the issue id holds the store link and the cover is the
                    // high 2x one. Magazine returns MAGAZINE_RESULT to onActivityResult.
                    Intent magazineIntent = new Intent(getActivity(), Magazine.class);
                    magazineIntent.putExtra("descrizioneTestata", issue.getNewspaperDescription());
                    magazineIntent.putExtra("link", issue.getId());
                    magazineIntent.putExtra("cover", issue.getCoverHigh2x());
                    magazineIntent.putExtra("descrizione", issue.getEditionDescription());
                    startActivityForResult(magazineIntent, Magazine.MAGAZINE_RESULT);
                    getActivity().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
                }
            }
        });

        configureRightList();

    }


    /**
     * Two independent parts. The footer banner loads whenever a service map exists. The promo web
     * view is shown only when the map has a non-empty ADV_PROMO2 value, and is hidden in every
     * other case.
     */
    private void loadAdv(){
        if (applicationDS.getServiceMap()!=null) {
            AdvCallBack advCallBack = new AdvCallBack() {
                @Override
                public <T> void loadSuccess(T t) {
                    // The callback delivers the banner view as a generic T, which is cast to View
                    // before it is added.
                    bannerView.addView((View) t);
                    bannerView.setVisibility(View.VISIBLE);

                    // On extra-large screens the container is moved up by the banner's pixel
                    // height over 450 ms so the banner does not cover it.
                    if (Utility.isXLargeScreen(getActivity())) {
                        container.animate().translationY(-Utility.getViewHeightPixel(getActivity(), (View) t)).setDuration(450);
                    }

                    // Branch order: extra-large portrait also lifts the pager 80 px. Any landscape
                    // screen is handled next, then small tablets in portrait. In both of the first
                    // two cases, a 4:3 or 3:4 screen gets a 320 dp right container.
                    if (Utility.isXLargeScreen(getActivity()) && Utility.getOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {
                        convertView.findViewById(R.id.edicola_pager).animate().translationY(-80).setDuration(450);

                        if (Utility.getAspectRatio(getActivity()).equals("4:3") || Utility.getAspectRatio(getActivity()).equals("3:4")) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) convertView.findViewById(R.id.rigthViewContainer).getLayoutParams();
                            params.height = Utility.convertDpToPixels(320, getActivity());
                            convertView.findViewById(R.id.rigthViewContainer).setLayoutParams(params);
                        }
                    } else if (Utility.getOrientation(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
                        if (Utility.getAspectRatio(getActivity()).equals("4:3") || Utility.getAspectRatio(getActivity()).equals("3:4")) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) convertView.findViewById(R.id.rigthViewContainer).getLayoutParams();
                            params.height = Utility.convertDpToPixels(320, getActivity());
                            convertView.findViewById(R.id.rigthViewContainer).setLayoutParams(params);
                        }
                    } else if (Utility.isSmallTablet(getActivity())) {
                        container.animate().translationY(-Utility.getViewHeightPixel(getActivity(), (View) t)).setDuration(450);
                        convertView.findViewById(R.id.edicola_pager).animate().translationY(-80).setDuration(450);
                        convertView.findViewById(R.id.rightSection).animate().translationY(-50).setDuration(450);
                    }
                }

                @Override
                public <T> void closed(T t) {

                }

                @Override
                public <T> void loadFailed(T t) {

                }
            };
            // Only the leaderboard banner size is requested.
            List values = new ArrayList(){{
                add(AdSize.LEADERBOARD);
            }};
            // The ad unit is the service-map value stored under the ADV_FOOTER name.
            FactoryAdv.getAdv(AdvType.GOOGLE,getActivity(),applicationDS.getServiceMap().get(ServiceEnum.ADV_FOOTER.getName()),values,advCallBack).loadBanner();
        }


        if (applicationDS.getServiceMap()!=null){
            if (applicationDS.getServiceMap().get(ServiceEnum.ADV_PROMO2.getName())!=null &&
                    !applicationDS.getServiceMap().get(ServiceEnum.ADV_PROMO2.getName()).equals("")){
                promoWebView.setVisibility(View.VISIBLE);
                promoWebView.getSettings().setJavaScriptEnabled(true);
                promoWebView.setBackgroundColor(Color.TRANSPARENT);
                final Uri promoUri = Uri.parse(applicationDS.getServiceMap().get(ServiceEnum.ADV_PROMO2.getName()));
                // The promo URL's "view" query parameter decides where links open. "browser" sends
                // them to an external ACTION_VIEW activity, and any other value, or none, opens
                // them in the app through apriWebChild. Both paths return true, so the WebView
                // itself never navigates away from the promo.
                final String viewParam = promoUri.getQueryParameter("view");
                promoWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        if (viewParam!=null && viewParam.equals("browser")){
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
                            startActivity(i);
                            return true;
                        }else {
                            ((EdicolaContainer)getActivity()).apriWebChild(String.valueOf(Uri.parse(request.getUrl().toString())), true, false);
                            return true;
                        }
                    }

                    // String overload used by WebView on platforms before API 24. It routes links
                    // the same way as the request overload above.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (viewParam!=null && viewParam.equals("browser")){
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(i);
                            return true;
                        }else {
                            ((EdicolaContainer)getActivity()).apriWebChild(url, true, false);
                            return true;
                        }
                    }
                });
                promoWebView.loadUrl(applicationDS.getServiceMap().get(ServiceEnum.ADV_PROMO2.getName()));

            }else{
                promoWebView.setVisibility(View.INVISIBLE);
            }
        }else {
            promoWebView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Magazine sets RESULT_OK on every way out, so after a store entry this re-highlights and
     * scrolls the left list to the adapter's current issue.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Magazine.MAGAZINE_RESULT) {
                mEdicolaList.mListAdapter.setSelected(mEdicolaAdapter.getCurrentIssueIndex());
                mEdicolaList.mListAdapter.notifyDataSetChanged();
                mEdicolaList.listView.scrollToPosition(mEdicolaAdapter.getCurrentIssueIndex());
            }
        }

        // Other request codes and results go straight to the default handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each LinkStore becomes an Edition with exactly one Issue. Both carry LINK_STORE_PARAM so the
     * left-list click routes them to Magazine. The issue id holds the store package link, which
     * Magazine parses for its "id" query parameter.
     */
    private List<Edition> generateFakeEditions(List<LinkStore> linkStoreList){
        List<Edition> result = new ArrayList<>();
        for (LinkStore element : linkStoreList){
            Edition edition = new Edition();
            edition.setNewspaperDescription(element.getNameStore());
            edition.setEdition(Magazine.LINK_STORE_PARAM);
            List<Issue> issuesList = new ArrayList<>();
            Issue tempIssue = new Issue();
            tempIssue.setCoverLow(element.getCoverLow());
            tempIssue.setCoverLow2x(element.getCoverLow2x());
            tempIssue.setCoverHigh(element.getCoverHigh());
            tempIssue.setCoverHigh2x(element.getCoverHigh2x());
            tempIssue.setCoverWidth(element.getCoverWidth());
            tempIssue.setCoverHeight(element.getCoverHeight());
            tempIssue.setNewspaperDescription(element.getNameStore());
            tempIssue.setEdition(Magazine.LINK_STORE_PARAM);
            tempIssue.setEditionDescription(element.getDescription());
            tempIssue.setId(element.getPackageIdStore());
            issuesList.add(tempIssue);
            edition.setIssues(issuesList);
            result.add(edition);
        }
        return result;
    }

    /**
     * The three indexes are read from the live pager and adapter before re-inflating, because init
     * reads them from these fields and its bundle field is null by then. The old views are removed
     * from the fragment's root, which must be a ViewGroup, and the new layout replaces them.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        pagerPosition = mEdicolaPager.getCurrentItem();
        currentIssueIndex = mEdicolaAdapter.getCurrentIssueIndex();
        currentEditionIndex = mEdicolaAdapter.getCurrentEditionIndex();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.fragment_edicola, null);

        ViewGroup view = (ViewGroup) getView();
        view.removeAllViews();
        view.addView(convertView);
        init();
    }

    /**
     * A new right list is built on every call from the editions of the adapter's current issue. An
     * out-of-range index, null editions or empty editions all give an empty list.
     */
    private void configureRightList(){
        List<Edition> list = new ArrayList<Edition>();
        if (items.size()>mEdicolaAdapter.getCurrentIssueIndex() && items.get(mEdicolaAdapter.getCurrentIssueIndex()).getEditions()!=null && items.get(mEdicolaAdapter.getCurrentIssueIndex()).getEditions().size()>0) {
            list.addAll(items.get(mEdicolaAdapter.getCurrentIssueIndex()).getEditions());
        }
        mEdicolaListRight = new EdicolaList(convertView,list,null,true,null);
        // Highlights the edition the adapter holds. A click keeps the issue and changes only the
        // edition index.
        mEdicolaListRight.mListAdapter.setSelected(mEdicolaAdapter.getCurrentEditionIndex());
        mEdicolaListRight.setEdicolaListClickListener(new EdicolaList.OnEdicolaListClick(){
            @Override
            public void click(int pos,Issue issue) {
                mEdicolaAdapter.setCurrentIssueIndex(mEdicolaAdapter.getCurrentIssueIndex(),pos,true);
            }
        });
        // With no editions, the column is hidden and the pager slides right by 110 dp. For
        // example, at density 2.0 that is 220 px.
        if (list.size() == 0) {
            mEdicolaListRight.hideRightList();
            pagerContainer.animate().translationX(density*RIGHT_CONTAINER_WIDTH).setDuration(300);
            pagerTranslated = true;
        } else {
            if (pagerTranslated) {
                pagerContainer.animate().translationX(0).setDuration(300);
                pagerTranslated = false;
            }
            mEdicolaListRight.showRightList();
        }
    }

    /**
     * Fades the right list during a swipe, except while page 2 is current. Offset steps of 0.05 or
     * less leave alpha at 1, and then nothing is set. Example: offset going from 0.2 to 0.3 gives
     * alpha 0.7. Going back from 0.3 to 0.2 gives alpha 0.2.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mEdicolaPager.getCurrentItem()!=2) {
            float alpha = 1;
            if (positionOffset > 0.0 && positionOffset < 1 && Math.abs(positionOffset - pagerLastOffsetX) > 0.05) {
                if (positionOffset > pagerLastOffsetX)
                    alpha = 1 - positionOffset;
                else
                    alpha = positionOffset;
                pagerLastOffsetX = positionOffset;
            }
            if (alpha < 1)
                mEdicolaListRight.listView.setAlpha(alpha);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The right list is rebuilt once a swipe settles.
        if (state==ViewPager.SCROLL_STATE_IDLE){
            configureRightList();
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * The keys match those read in init. The pager and adapter must already exist when the state
     * is saved.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        if (mEdicolaList!=null)
            mEdicolaList.onSaveInstanceState(outState);
        outState.putInt("pageItem", mEdicolaPager.getCurrentItem());
        outState.putInt("issueIndex", mEdicolaAdapter.getCurrentIssueIndex());
        outState.putInt("editionIndex", mEdicolaAdapter.getCurrentEditionIndex());
        super.onSaveInstanceState(outState);
    }

    /**
     * Each time the fragment resumes, it refreshes the host's menu and selects drawer item 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((EdicolaContainer)getActivity()).visualizzaMenu();
        ((EdicolaContainer) getActivity()).visualizzaArchivio();
        ((EdicolaContainer) getActivity()).visualizzaProfilo();
        ((EdicolaContainer) getActivity()).visualizzaPreferiti();
        ((EdicolaContainer) getActivity()).refreshMenuButtons();
        ((EdicolaContainer) getActivity()).mMenuDrawer.setSelectedItem(1);
    }

    /**
     * Sets currentEditionIndex only for position 0: the last edition flagged last_edition wins; if
     * none is flagged, the edition matching the highlighted service value wins, and index 0 is
     * used when that value is empty or missing.
     */
    private void selectCurrentEditionIndex(int position){
        if (position==0){
            if (items!=null && items.size()>0){
                boolean trovato = false;
                for (int i = 0; i < items.get(0).getEditions().size(); i++) {
                    if (items.get(0).getEditions().get(i).isLast_edition()) {
                        currentEditionIndex = i;
                        trovato = true;
                    }
                }
                if (!trovato){
                    // No service map, or no highlighted entry in it, counts as an empty value.
                    if (applicationDS.getServiceMap() == null || TextUtils.isEmpty(applicationDS.getServiceMap().get(ServiceEnum.HIGhLIGHTED_EDITION.getName()))){
                        currentEditionIndex=0;
                    }else {
                        // Example: editions [A, B, C] with highlighted value "B" give index 1. If
                        // no edition matches, currentEditionIndex keeps its previous value.
                        for (int i = 0; i < items.get(0).getEditions().size(); i++) {
                            if (items.get(0).getEditions().get(i).getEdition().equals(applicationDS.getServiceMap().get(ServiceEnum.HIGhLIGHTED_EDITION.getName()))) {
                                currentEditionIndex = i;
                            }
                        }
                    }
                }
            }
        }
    }


}
