/*
 * Drives the expandable edition menu, where groups are ArchiveItem newspapers and children are
 * their editions. It keeps one selected group and child pair, draws that pair in bold with the
 * group highlighted, and on a group or child tap updates the pair, reports it through
 * ChangeEdition and redraws. onGroupExpanded collapses the previously opened group, and every
 * group draw re-expands the selected one, so the selected group's editions normally stay in view.
 * The getter and setter pairs let owners read or restore the selection without a redraw.
 */
package it.taldalor.edicola.archivioarretrati;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import it.taldalor.edicola.R;
import it.telnomex.rest.model.arretrati.ArchiveItem;
import it.telnomex.rest.model.edicola.Edition;

import java.util.List;

public class MenuAdapter extends BaseExpandableListAdapter {
	/**
	 * Selected edition index within the selected group, and the selected group index; both start
	 * at 0.
	 */
	private int child_selected = 0;
	private int group_selected = 0;
	private ChangeEdition onChangeEditionListener;
	private List<ArchiveItem> newspapers;

	/**
	 * Arguments are in child, group order. An empty list also makes get throw
	 * IndexOutOfBoundsException, so the selection still falls back to 0, 0; a requested group 5 on
	 * a two-newspaper list is reset the same way.
	 */
	public MenuAdapter(List<ArchiveItem> newspapers, int child, int group) {
		this.newspapers = newspapers;
		this.child_selected = child;
		this.group_selected = group;
		// falls back to the first edition when the requested one does not exist
		try {
			newspapers.get(group_selected).getEditions().get(child_selected);
		} catch (final IndexOutOfBoundsException ibe) {
			group_selected = 0;
			child_selected = 0;
		}

	}

	public void setOnChangeEditionListener(ChangeEdition onChangeEditionListener) {
		this.onChangeEditionListener = onChangeEditionListener;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}
	
	/**
	 * -1 means no group has been expanded yet, so the first expansion collapses nothing.
	 */
	private int lastExpandedPosition = -1;
	private ExpandableListView expandableListView;
	@Override
	public void onGroupExpanded(int groupPosition){
	    // Keeps at most one group expanded by collapsing the previous one. expandableListView is
	    // only set in getGroupView, so a group view must already have been drawn.
	    if(lastExpandedPosition != -1 && groupPosition != lastExpandedPosition){
	        expandableListView.collapseGroup(lastExpandedPosition);
	    }
	    super.onGroupExpanded(groupPosition);
	    lastExpandedPosition = groupPosition;
	    // Redraws so getGroupView can re-apply the selection highlight after the open group
	    // changes.
	    notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return newspapers.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// With a single newspaper every group position maps to 0, and a position equal to the list
		// size is moved back to the last group, so with 3 newspapers position 3 becomes 2; other
		// out-of-range positions are passed through unchanged.
		if (newspapers.size() == 1) {
			groupPosition = 0;
		} else if (newspapers.size() == groupPosition) {
			groupPosition = groupPosition - 1;
		}
		if (newspapers.get(groupPosition).getEditions().size()<1) {
			return 0;
		} else
			return newspapers.get(groupPosition).getEditions().size();
	}

	@Override
	public ArchiveItem getGroup(int groupPosition) {
		if (newspapers.size() == 1) {
			groupPosition = 0;
		} else if (newspapers.size() == groupPosition) {
			groupPosition = groupPosition - 1;
		}
		return newspapers.get(groupPosition);
	}

	@Override
	public Edition getChild(int groupPosition, int childPosition) {
		if (newspapers.size() == 1) {
			groupPosition = 0;
		} else if (newspapers.size() == groupPosition) {
			groupPosition = groupPosition - 1;
		}
		// A child position equal to the edition count is moved back to the last edition: with 4
		// editions, position 4 reads index 3.
		if (newspapers.get(groupPosition).getEditions().size() == childPosition) {
			return newspapers.get(groupPosition).getEditions().get(childPosition - 1);
		} else {
			return newspapers.get(groupPosition).getEditions().get(childPosition);
		}
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Joins the decimal digits of both positions, so group 1, child 2 gives the id 12.
		return Long.parseLong(groupPosition+""+childPosition);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ChildHolder {
		private TextView textView;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			v = inflater.inflate(R.layout.fragment_archivioarretrati_menu_header, null);
		}
		ArchiveItem group = getGroup(groupPosition);
		TextView editionText =(TextView) v.findViewById(R.id.text_menu_item);
		editionText.setText(group.getName());
		// The parent is stored for onGroupExpanded and the click handler, and expanding the
		// selected group on every draw keeps it open whenever any group row is drawn.
		expandableListView =(ExpandableListView) parent;
		expandableListView.expandGroup(group_selected);
		if (group_selected==groupPosition) {
			editionText.setTypeface(null, Typeface.BOLD);
			editionText.setBackgroundColor(v.getContext().getResources().getColor(R.color.menu_list_item_selected_color));
		} else {
			editionText.setTypeface(null, Typeface.NORMAL);
			editionText.setBackgroundColor(v.getContext().getResources().getColor(android.R.color.transparent));
		}
		
		
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), R.anim.abc_fade_in);
				v.startAnimation(fadeInAnimation);
				// A group tap selects its first edition, reports the pair (0, group), redraws and
				// makes sure that group is open.
				child_selected = 0;
				group_selected = groupPosition;
				if (onChangeEditionListener != null)
					onChangeEditionListener.changeEdition(child_selected, groupPosition);
				notifyDataSetChanged();
				expandableListView.expandGroup(group_selected);
			}

		});
		return v;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View v = convertView;
		ChildHolder holder = null;
		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			v = inflater.inflate(R.layout.fragment_archivioarretrati_menu_item, null);
			holder = new ChildHolder();
			holder.textView = (TextView) v.findViewById(R.id.text_menu_item);
			v.setTag(holder);
		}
		holder = (ChildHolder) v.getTag();
		final Edition edition = getChild(groupPosition, childPosition);
		holder.textView.setText(edition.getEditionDescription());
		if (group_selected==groupPosition && child_selected==childPosition) {
			holder.textView.setTypeface(null, Typeface.BOLD);
		} else {
			holder.textView.setTypeface(null, Typeface.NORMAL);
		}
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), R.anim.abc_fade_in);
				v.startAnimation(fadeInAnimation);
				// A child tap selects that edition, reports the pair in child, group order and
				// redraws so the bold marking moves to it.
				child_selected = childPosition;
				group_selected = groupPosition;
				if (onChangeEditionListener != null)
					onChangeEditionListener.changeEdition(childPosition, groupPosition);
				notifyDataSetChanged();
			}

		});
		return v;
	}

	public interface ChangeEdition {
		void changeEdition(int child, int group);
	}

	/**
	 * Replaces the list without redrawing or re-checking the selection against the new data; the
	 * constructor's fallback to 0, 0 is not applied here.
	 */
	public void setNewspapers(List<ArchiveItem> newspapers) {
		this.newspapers = newspapers;
	}

	public int getChild_selected() {
		return child_selected;
	}

	/**
	 * Does not redraw or check bounds; the new value shows the next time rows are drawn.
	 */
	public void setChild_selected(int child_selected) {
		this.child_selected = child_selected;
	}

	public int getGroup_selected() {
		return group_selected;
	}

	/**
	 * Does not redraw; getGroupView expands whatever group is set here on its next draw.
	 */
	public void setGroup_selected(int group_selected) {
		this.group_selected = group_selected;
	}

}
