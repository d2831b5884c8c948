/*
 * Fragment that shows the issues of one newspaper's chosen edition in a swipeable pager, with an
 * edition picker dialog and a footer banner ad. getView reads the newsstand list from the
 * application object and picks an edition index. If the first edition's code is not "link_store"
 * it fills the pager; otherwise it launches the store activity with data from that edition's first
 * issue. openEdition rebuilds the pager from mSelectedEdition, and the picker dialog runs it again
 * after each choice. The page callbacks keep mSelectedPosition, the argument bundle and the dot
 * indicators in step, and they initialise a page once scrolling stops.
 */
package it.taldalor.edicola.edicolasmartphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdSize;

import it.taldalor.edicola.R;
import it.taldalor.edicola.edicolasmartphone.pager.SEdicolaPagerAdapter;
import it.taldalor.edicola.main.ApplicationDS;
import it.taldalor.edicola.main.EdicolaContainer;
import it.taldalor.edicola.main.ServiceEnum;
import it.taldalor.utility.CustomDialog;
import it.taldalor.utility.adv.kotlin.AdvCallBack;
import it.taldalor.utility.adv.kotlin.AdvType;
import it.taldalor.utility.adv.kotlin.FactoryAdv;
import it.telnomex.rest.model.edicola.Edition;
import it.telnomex.rest.model.edicola.Issue;
import it.telnomex.rest.model.edicola.NewsstandItem;

import java.util.ArrayList;
import java.util.List;

public class SEdicola extends Fragment
	implements ViewPager.OnPageChangeListener {
	private final static String TAG ="EdicolaSmartphone";
	
	private ApplicationDS applicationDS;
	
	private ViewPager mEdicolaPager;
	private SEdicolaPagerAdapter mEdicolaAdapter;
	
	/**
	 * Index into the current newspaper's editions. selectCurrentEditionIndex sets it first, and
	 * the picker dialog changes it afterwards.
	 */
	private int mSelectedEdition = 0;
	/**
	 * Current pager page. openEdition rereads it from the pager before swapping adapters, so
	 * changing edition keeps the same page index.
	 */
	private int mSelectedPosition = 0;

	private List<NewsstandItem> edicolaItems;
	private Context context;
	private List<Issue>items;
	private List<Edition>editionItems;
	private Bundle arguments;
	
	private View convertView;
	
	private LinearLayout issue_selector_container;
	private LinearLayout selector_edizione;
	private TextView selected_edizione;
	private RelativeLayout totalView;
	
	private RelativeLayout advContainer;
	
	/**
	 * Index into the newsstand list, taken from the "newspaper_position" argument; it stays 0 when
	 * there are no arguments.
	 */
	private int newspaper_position = 0;
	
	/**
	 * Calls the host's visualizzaProfilo before the superclass call; the cast requires the host
	 * activity to be an EdicolaContainer.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		((EdicolaContainer)getActivity()).visualizzaProfilo();
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getView reads getArguments() itself, not its args parameter.
		return getView(inflater,container,this.getArguments());
	}

	public View getView(LayoutInflater inflater, ViewGroup container, Bundle args){
		
		applicationDS = ((ApplicationDS)getActivity().getApplication());
		// container is dereferenced directly here, so this path needs a non-null parent.
		context = container.getContext();
		
		convertView = inflater.inflate(R.layout.fragment_edicola, null);
		
		mEdicolaPager = (ViewPager)convertView.findViewById(R.id.edicola_pager);
		// Registers this fragment as the page listener, so page changes update mSelectedPosition
		// and the dots.
		mEdicolaPager.setOnPageChangeListener(this);
		
		selector_edizione = (LinearLayout) convertView.findViewById(R.id.selector_edizione);
		selected_edizione =  (TextView) convertView.findViewById(R.id.selected_edizione);
		issue_selector_container = (LinearLayout) convertView.findViewById(R.id.issue_selector_container);
		
		arguments = this.getArguments();
		if(arguments != null){
			// Bundle.getInt returns 0 when the key is absent.
			newspaper_position = arguments.getInt("newspaper_position");
		}
		
		try {
			
			
			edicolaItems = applicationDS.getEdicolaItems();
			// This runs before the null check below, so a null list ends in an exception caught at
			// the end of this try block.
			selectCurrentEditionIndex(newspaper_position);
			// Both lists are taken from the data only when the newspaper has editions and the
			// chosen edition has an issue list; otherwise both become empty lists.
			if(edicolaItems != null && edicolaItems.size()>0 && edicolaItems.get(newspaper_position).getEditions() != null && edicolaItems.get(newspaper_position).getEditions().size() >0 && edicolaItems.get(newspaper_position).getEditions().get(mSelectedEdition).getIssues() != null){
				items = edicolaItems.get(newspaper_position).getEditions().get(mSelectedEdition).getIssues();
				editionItems = edicolaItems.get(newspaper_position).getEditions();
			}else{
				items = new ArrayList<Issue>();
				editionItems = new ArrayList<Edition>();
			}
			
			// The first edition's code decides the mode. With empty editionItems, get(0) throws,
			// the catch prints it, and neither the pager nor the store opens.
			if(!editionItems.get(0).getEdition().equals("link_store")){
				openEdition();
			}else{
				Intent intentMagazine = new Intent(getActivity(), it.taldalor.edicola.edicola.Magazine.class);
				intentMagazine.putExtra("descrizioneTestata", editionItems.get(0).getNewspaperDescription());
				// The first issue's id is what goes to the store screen as its link.
				intentMagazine.putExtra("link", editionItems.get(0).getIssues().get(0).getId());
				intentMagazine.putExtra("cover",editionItems.get(0).getIssues().get(0).getCoverHigh2x());
									
				intentMagazine.putExtra("descrizione", editionItems.get(0).getIssues().get(0).getEditionDescription());
				
				// The request code must match the check in onActivityResult.
				startActivityForResult(intentMagazine, it.taldalor.edicola.edicola.Magazine.MAGAZINE_RESULT);
				// Replaces the default activity transition with the translate animations.
				getActivity().overridePendingTransition(R.anim.translate_in,R.anim.translate_out);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		bannerView = (RelativeLayout) convertView.findViewById(R.id.advBanner);
		
		totalView = (RelativeLayout)	convertView.findViewById(R.id.totalView);
		// A banner is requested only when the application holds a service map; the ad unit is the
		// value stored under the ADV_FOOTER name.
		if(applicationDS.getServiceMap() != null){
			AdSize adSize = AdSize.BANNER;
			FactoryAdv.INSTANCE.getAdv(AdvType.GOOGLE, getActivity(), applicationDS.getServiceMap().get(ServiceEnum.ADV_FOOTER.getName()), new ArrayList<AdSize>() {{add(adSize);}} , new AdvCallBack() {
	
				@Override
				public <T> void loadSuccess(T ad) {
					// The loaded ad is cast to a View and added to the banner container, which is
					// then shown. The failure and close callbacks do nothing, so the container
					// stays as the layout left it.
					bannerView.addView((View) ad);
					bannerView.setVisibility(View.VISIBLE);
				}
	
				@Override
				public <T> void loadFailed(T ad) {
				}
	
				@Override
				public <T> void closed(T ad) {
						
				}
			}).loadBanner();
		}
		
		

					
		return convertView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the store activity started with MAGAZINE_RESULT sends the user
		// back to the first newsstand and selects menu item 1.
		if(resultCode == Activity.RESULT_OK && requestCode == it.taldalor.edicola.edicola.Magazine.MAGAZINE_RESULT ){
			((EdicolaContainer)getActivity()).apriEdicolaSmartphone(0);			
			((EdicolaContainer)getActivity()).mMenuDrawer.setSelectedItem(1);
		}
        super.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	public void onResume() {		
		// Each time the fragment resumes it asks the host to show its menu and refresh the menu
		// buttons.
		super.onResume();
		((EdicolaContainer)getActivity()).visualizzaMenu();
		((EdicolaContainer)getActivity()).refreshMenuButtons();
	}
	
	// =============================================================================
	// private methods
	// =============================================================================
	
	private void openEdition() {
		try {
		// An out-of-range mSelectedEdition throws here; the catch below prints the exception and
		// leaves the pager untouched.
		Edition selectedEdition = editionItems.get(mSelectedEdition);
		
		// The picker row is active only when there is more than one edition. With one edition it
		// collapses to zero height, which requires its layout params to be RelativeLayout params.
		if(editionItems.size()>1){
			selected_edizione.setText(selectedEdition.getEditionDescription());
			selector_edizione.setOnClickListener(openSelector);
		}else {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selector_edizione.getLayoutParams();
			layoutParams.height = 0;
			selector_edizione.setLayoutParams(layoutParams);
		}
		
		// Reads the page before the adapter is replaced. For example, while on page 2, choosing
		// another edition reopens page 2; ViewPager clamps the index to the new adapter's page
		// range.
		if(mEdicolaPager != null) mSelectedPosition = mEdicolaPager.getCurrentItem();
		mEdicolaAdapter = new SEdicolaPagerAdapter(selectedEdition, context,this.mSelectedPosition);
		mEdicolaPager.setAdapter(mEdicolaAdapter);
		mEdicolaPager.setCurrentItem(mSelectedPosition);
		
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
		}

	}
	
	private View.OnClickListener openSelector = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Fades the tapped selector in as touch feedback.
			Animation animFadeIn = AnimationUtils.loadAnimation(view.getContext(), R.anim.abc_fade_in);
			view.startAnimation(animFadeIn);
			
			// qui costruisco la view per selezionare le edizioni
			View selectorView = LayoutInflater.from(context).inflate(R.layout.fragment_edicola_editions_selector,null);
			
			final CustomDialog editionsDialog = new CustomDialog(getActivity(),selectorView);
			// Back press can dismiss the dialog, and so can a tap on the selector view below.
			editionsDialog.setCancelable(true);
			
			selectorView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editionsDialog.dismiss();
				}
			});
		    ListView listView = (ListView) selectorView.findViewById(R.id.list_editions);
		    // Receives the current index, so the edition now shown appears bold in the list.
		    final EditionAdapter adapter = new EditionAdapter(editionItems, mSelectedEdition);
		    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		        @Override
		        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		            // Stores the chosen row, closes the dialog and rebuilds the pager for that
		            // edition, keeping the current page index.
		            mSelectedEdition = position;
		            editionsDialog.dismiss();
		            openEdition();
		        }
		    });
		    
		    listView.setAdapter(adapter);		
			editionsDialog.show();
		}
	};
	
	
	
private RelativeLayout bannerView;
	
	/**
	 * The last edition flagged isLast_edition wins, because the loop keeps overwriting; flags
	 * [false, true, true] give index 2. If none is flagged, an empty highlighted-edition value
	 * selects 0, and any other value selects the last edition whose code equals it. With no match,
	 * or when position is out of range, mSelectedEdition keeps its previous value.
	 */
	private void selectCurrentEditionIndex(int position){
		if(edicolaItems.size() > position){ 
			boolean isSet = false;
			for (int i = 0; i < edicolaItems.get(position).getEditions().size(); i++) {
			    
			    if(edicolaItems.get(position).getEditions().get(i).isLast_edition()){
			        mSelectedEdition = i;
			        isSet = true;
			    }
			}
			if(!isSet){
				// Needs the service map and this key to be present; otherwise the exception
				// reaches the catch in getView.
				if(applicationDS.getServiceMap().get(ServiceEnum.HIGhLIGHTED_EDITION.getName()).equals("")){
			        mSelectedEdition = 0;
			    }else{
				    for (int i = 0; i < edicolaItems.get(position).getEditions().size(); i++) {
					    if(edicolaItems.get(position).getEditions().get(i).getEdition().equals(applicationDS.getServiceMap().get(ServiceEnum.HIGhLIGHTED_EDITION.getName()))){
					        mSelectedEdition = i;
					    }
				    }
			    }

				
			}
		}
	}

	/**
	 * Builds one dot per issue, but only when there is more than one issue; the dot for
	 * mSelectedPosition is filled. Tapping a dot smooth-scrolls the pager to that page. Each dot
	 * is stored in pallini under its index so setSelectedPallino can restyle it.
	 */
	private void initIssueSelector(Edition selectedEdition) {
		if(selectedEdition.getIssues().size()>1){
			// Removes the old dots first, so repeated calls don't stack a second row.
			issue_selector_container.removeAllViews();
			for (int i = 0; i < selectedEdition.getIssues().size(); i++) {
				ImageView iv = new ImageView(issue_selector_container.getContext());
				if(i == mSelectedPosition){
					iv.setImageResource(R.drawable.pallino_nero_pieno);
				}else{
					iv.setImageResource(R.drawable.pallino_nero);
				}
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Only a left margin, taken from a dimension resource, spaces the dots apart.
				layoutParams.setMargins((int)context.getResources().getDimension(R.dimen.pallino_margin), 0, 0, 0);
				iv.setLayoutParams(layoutParams);
				issue_selector_container.addView(iv);
				// Copies the index into a final local for the click listener.
				final int position = i;
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEdicolaPager.setCurrentItem(position, true);
					}
				});
				pallini.put(i, iv);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		mSelectedPosition = position;
		// Creates a bundle when the fragment had no arguments, so the selected page can always be
		// written to the field.
		if (arguments == null) arguments = new Bundle();
		arguments.putInt("selected_position", position);
		// Moves the filled dot to the new page.
		setSelectedPallino(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// The current page is only initialised once the pager is idle, after scrolling
		// settles.
		if(state == ViewPager.SCROLL_STATE_IDLE){
			mEdicolaAdapter.initItem(mSelectedPosition);
		}
	}
	
	/**
	 * Dot views keyed by page index, filled by initIssueSelector.
	 */
	private SparseArray<ImageView> pallini = new SparseArray<ImageView>();
	
	/**
	 * Resets every stored dot to hollow, then fills the one for position if it exists; a page with
	 * no dot leaves them all hollow.
	 */
	private void setSelectedPallino(int position) {
		for (int i = 0; i < pallini.size(); i++) {
			pallini.get(pallini.keyAt(i)).setImageResource(R.drawable.pallino_nero);
		}
		if(pallini.get(position)!=null) pallini.get(position).setImageResource(R.drawable.pallino_nero_pieno);
	}
	/**
	 * A null animations value shows the view at once. "BOTTOM" or "RIGHT" shrinks that margin from
	 * its current value to 0 over 250 ms. Any other value runs the animation without changing a
	 * margin.
	 */
	private void animateBanner(final View bannerView, final String animations) {
		
			if(animations == null){
			bannerView.setVisibility(View.VISIBLE);
		}else{
			final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
			double oldMargin = 0.0;
			
			if(animations == "BOTTOM"){
				oldMargin = params.bottomMargin;
			}else if(animations == "RIGHT"){
				oldMargin = params.rightMargin;
			}
			
			final double finalOldMargin = oldMargin;
			
			Animation animationMargin = new Animation() {
				
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
					
					// Linear interpolation toward zero; for example, an old margin of 100 at
					// interpolatedTime 0.5 gives 50, and at 1.0 gives 0.
					int newMargin = (int)(finalOldMargin - (finalOldMargin * interpolatedTime));
					
					if(animations == "BOTTOM"){
						params.bottomMargin = newMargin;
					}else if(animations == "RIGHT"){
						params.rightMargin = newMargin;
					}
					
					// The params must be reassigned for the new margin to trigger a layout pass.
					bannerView.setLayoutParams(params);
				}
			};
			
			animationMargin.setDuration(250);
			
			bannerView.startAnimation(animationMargin);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
