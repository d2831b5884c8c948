/*
 * List adapter for the drawer menu that keeps every item it was given but shows only those whose
 * visibility level does not exceed a current level. setCurrentVisibility rebuilds the shown list
 * from the full one and notifies the list, and getCount, getItem and getView all index that
 * filtered list. One selected position is tracked and painted in getView, and each row shows
 * either a header or an entry with an icon.
 */
package it.taldalor.edicola.menu;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.taldalor.edicola.R;
import it.telnomex.rest.model.menu.MenuItem;

import java.util.ArrayList;
import java.util.Iterator;

public class MenuAdapter extends BaseAdapter {

	private ArrayList<MenuItem> mItems;
	/**
	 * The same list object passed to the constructor, kept unfiltered so the level can be raised
	 * again later; mItems is always a new filtered copy of it.
	 */
	private ArrayList<MenuItem> allItems;

	/**
	 * Position in the filtered list, -1 for none; it is not remapped when the filter changes, so
	 * after setCurrentVisibility the same index may mark another item.
	 */
	private int mSelectedItem = -1;

	private int currentVisibility = 1;
	
	public MenuAdapter(ArrayList<MenuItem> items){
		mItems = new ArrayList<MenuItem>( items );
		//da voci totali
		allItems = items;
		
		//prendo solo le visibili con currentVisibility impostata a 1 (basso)
		setCurrentVisibility(currentVisibility);

	}
	
	public void setCurrentVisibility(int visibility){
		currentVisibility = visibility;
		mItems = new ArrayList<>( allItems );
		Iterator<MenuItem> it = mItems.iterator();

		while(it.hasNext()){
			MenuItem menuItem = it.next();
		    // Items with a level above the current one are dropped: at level 1, items of level 1
		    // or lower stay and level-2 items go.
		    if( menuItem.getVisibility() > currentVisibility ){
		        it.remove();	//tolgo quella voce di menu
		    }
		}
		
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public MenuItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getSelected_item() {
		return mSelectedItem;
	}

	public void setSelected_item(int selectedItem) {
		this.mSelectedItem = selectedItem;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {	//parent contenitore lista
		
		// controllo se vista gia inizializzata
		if ( view == null) {
			
			// inizializzo la vista delegata con la vista item del menu
			view = LayoutInflater.from(parent.getContext()).inflate( R.layout.activity_edicolacontainer_menu_item, null);
			
			// Child views are looked up once per inflated row and cached as the view's tag, so
			// recycled rows reuse them.
			TagHolder tag = new TagHolder();
			tag.view_header = view.findViewById(R.id.item_header);
			tag.view_item = view.findViewById(R.id.item_child);
			
			tag.text_header = (TextView) view.findViewById(R.id.text_header);
			tag.text_item = (TextView) view.findViewById(R.id.text_child);
			tag.icon_immagine = (ImageView) view.findViewById(R.id.icon_immagine);

			view.setTag(tag);
			
		}

		// metto i dati dentro la vista delegata
		final TagHolder tag = (TagHolder)view.getTag();
		final MenuItem item = getItem(position);

		if( item.isHeader() ){
			
			tag.view_header.setVisibility(View.VISIBLE);
			tag.view_item.setVisibility(View.GONE);
			
			tag.text_header.setText( item.getName() );
		
		}else{
			
			tag.view_header.setVisibility(View.GONE);
			tag.view_item.setVisibility(View.VISIBLE);
			
			tag.text_item.setText( item.getName() );

			Drawable drawable = item.getIconDrawable(parent.getContext(), item.getIcon());
			tag.icon_immagine.setImageDrawable(drawable);
		}

		if ( mSelectedItem == position ){
		
			view.setBackgroundColor(parent.getContext().getResources().getColor(R.color.menu_list_item_selected_color));
			// The text colour is set on the entry text even for header rows, where that view is
			// hidden.
			tag.text_item.setTextColor( Color.RED );
		
		}else{
			
			view.setBackgroundColor(Color.TRANSPARENT);
			tag.text_item.setTextColor( parent.getContext().getResources().getColor(R.color.default_text_color) );
		
		}
		
		// passo l'oggetto modificato come risultato per la visualizzazione
		view.setFocusable( item.isHeader() );
		// Headers are made focusable and clickable and entries are not, so a header row handles
		// its own touch instead of reporting it to the list's item listener.
		view.setClickable( item.isHeader() );
		
		return view;
	}
	
	
	private class TagHolder{
		private View view_header;
		private View view_item;
		private TextView text_header;
		private TextView text_item;
		private ImageView icon_immagine;
	}

	
}
