/*
 * Supplies the rows of the edition picker list. Each row gets a freshly inflated item layout
 * showing the edition description. The row whose position equals the index given at construction
 * is bold on the highlight colour; every other row is normal on a transparent background.
 */
package it.taldalor.edicola.edicolasmartphone;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.taldalor.edicola.R;
import it.telnomex.rest.model.edicola.Edition;

import java.util.List;

public class EditionAdapter extends BaseAdapter
{
	  private List<Edition> mEditions;
	  private int mSelectedEdition;

	  public EditionAdapter(List<Edition> mEditions, int mSelectedEdition) {
	    this.mEditions = mEditions;
	    this.mSelectedEdition = mSelectedEdition;
	  }

	  
	  /**
	   * The recycled contentView is ignored and a new row is inflated on every call. Both branches
	   * set the typeface and the background, so no row keeps the styling of another.
	   */
	  public View getView(int position, View contentView, ViewGroup parent) {
		 View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_edicola_editions_selector_item,null);
		  Edition item = getItem(position);
		  TextView tv = (TextView)v.findViewById(R.id.text_edizione);
		  tv.setText(item.getEditionDescription());
		  if(mSelectedEdition == position){
			  tv.setTypeface(null, Typeface.BOLD);
			  tv.setBackgroundColor(v.getContext().getResources().getColor(R.color.bg_cover));
		  }else {
			  tv.setTypeface(null, Typeface.NORMAL);
			  tv.setBackgroundColor(v.getContext().getResources().getColor(android.R.color.transparent));
		  }
		 
		  return v;
	  }

	 
	  public Edition getItem(int position) {
	    return mEditions.get(position);
	  }

	
	  public int getCount() {
	    return mEditions.size();
	  }

	 
	  /**
	   * The id is the list position itself.
	   */
	  public long getItemId(int position) {
	    return position;
	  }

	}
