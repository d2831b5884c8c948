/*
 * Fills a grid with issue cells in one of two modes fixed at construction. In archive mode each
 * cell shows a cover decoded from a local file path, a delete button and a checkbox whose ticks
 * collect issues into issueListForDelete. Otherwise the cover is loaded over the network with
 * Glide and the delete controls are hidden. In both modes a tap on the cover, and in archive mode
 * a tap on the delete button, goes to the IssueClick listener set through setOnIssueClickListener.
 */
package it.taldalor.edicola.archivioarretrati;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import it.taldalor.edicola.R;
import it.telnomex.rest.model.edicola.Issue;

import java.util.ArrayList;
import java.util.List;

public class IssueAdapter extends BaseAdapter {
	private List<Issue> downloadedIssues;
	private final String TAG = "IssueAdapter";
	private boolean archivio = false;
	private ArrayList<Issue> issueListForDelete;
	private IssueClick onIssueClickListener;

	/**
	 * The list is stored by reference; getCount and getItem read it directly, so later changes to
	 * it appear after notifyDataSetChanged.
	 */
	public IssueAdapter(List<Issue> downloadedIssues, boolean archivio) {
		this.downloadedIssues = downloadedIssues;
		this.archivio = archivio;
		this.issueListForDelete= new ArrayList<Issue>();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder = null;
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// Only a newly inflated cell gets its child views looked up; a recycled cell reuses the
		// holder stored in its tag.
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_archivioarretrati_issue_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) v.findViewById(R.id.issue_cover_locale);
			holder.networkImageView = (ImageView) v.findViewById(R.id.issue_cover_network);
			holder.textView = (TextView) v.findViewById(R.id.text_issue);
			holder.issue_delete_btn = (ImageView) v.findViewById(R.id.issue_delete_btn);
			holder.issue_check = (ImageView) v.findViewById(R.id.issue_check);
			holder.textViewDownload = (TextView) v.findViewById(R.id.text_issue_download);
			holder.checkBox = (CheckBox) v.findViewById(R.id.checkbox_archive_issue);
			v.setTag(holder);
		}
		final Issue downloadedIssue = getItem(position);
		holder = (ViewHolder) v.getTag();
		View fotoCopertina=null;
		if (archivio) {
			// Here getCoverLow is treated as a local file path, while the network branch uses it
			// as a path appended to the server host; decodeFile gives null when the file cannot be
			// decoded, leaving the cover blank.
			Bitmap copertina = BitmapFactory.decodeFile(downloadedIssue.getCoverLow());
			holder.imageView.setImageBitmap(copertina);
			holder.imageView.setVisibility(View.VISIBLE);
			holder.networkImageView.setVisibility(View.GONE);
			holder.issue_check.setVisibility(View.GONE);
			holder.textView.setVisibility(View.GONE);
			holder.textViewDownload.setVisibility(View.VISIBLE);
			holder.textViewDownload.setText(downloadedIssue.getIssueDescription());
			fotoCopertina = holder.imageView;
			holder.checkBox.setVisibility(View.VISIBLE);
			// A recycled cell shows the tick of its own issue; the old listener is dropped first so
			// setting the box does not change the delete list.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(issueListForDelete.contains(downloadedIssue));
			// A tick adds the issue to the delete list and an untick removes it.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (!isChecked) {
						issueListForDelete.remove(downloadedIssue);
					} else {
						issueListForDelete.add(downloadedIssue);
					}
				}
			});
			// The listener is replaced on every bind so a recycled cell deletes the issue it now
			// shows, not the one it showed before.
			holder.issue_delete_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), R.anim.abc_fade_in);
					v.startAnimation(fadeInAnimation);
					if (onIssueClickListener != null)
						onIssueClickListener.delete(downloadedIssue);
				}
			});

		} else {
			// The checkbox and delete button are hidden, and the delete listener is cleared so a
			// cell recycled from archive mode cannot trigger a delete.
			holder.checkBox.setVisibility(View.GONE);
			holder.issue_delete_btn.setVisibility(View.GONE);
			holder.textView.setVisibility(View.VISIBLE);
			holder.textViewDownload.setVisibility(View.GONE);
			holder.textView.setText(downloadedIssue.getIssueDescription());
				// The cover address is the host prefix plus the issue's low-resolution cover path,
				// requested with a fixed User-Agent header; DiskCacheStrategy.ALL keeps loaded
				// covers in Glide's disk cache.
				GlideUrl url = new GlideUrl(it.telnomex.rest.Params.host("https://covers.example/_deploy/edicola/") +downloadedIssue.getCoverLow(),new LazyHeaders.Builder().addHeader("User-Agent", "it.telnomex.corsportandr").build());
				Glide.with(v.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.networkImageView);
			holder.imageView.setVisibility(View.GONE);
			fotoCopertina = holder.networkImageView;
			holder.issue_delete_btn.setOnClickListener(null);

		}
		// Set on every bind, on whichever cover view the mode made visible, so the tap opens the
		// issue this cell currently shows.
		fotoCopertina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), R.anim.abc_fade_in);
				v.startAnimation(fadeInAnimation);
				if (onIssueClickListener != null)
					onIssueClickListener.apriIssue(downloadedIssue);
			}
		});
		return v;
	}

	public void setOnIssueClickListener(IssueClick onIssueClickListener) {
		this.onIssueClickListener = onIssueClickListener;
	}

	@Override
	public Issue getItem(int position) {
		return downloadedIssues.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so it changes when the list order changes.
		return position;
	}

	@Override
	public int getCount() {
		return downloadedIssues.size();
	}
	
	/**
	 * delete comes from the per-cell delete button in archive mode; apriIssue comes from a tap on
	 * the cover in either mode.
	 */
	public interface IssueClick {
		void delete(Issue issue);
		void apriIssue(Issue issue);
	}

	/**
	 * Returns the live list rather than a copy; since each bind ticks the checkbox from contains
	 * on this list, clearing it unticks the cells on their next redraw.
	 */
	public ArrayList<Issue> getIssueListForDelete() {
		return issueListForDelete;
	}

	private class ViewHolder {
		private ImageView imageView;
		private TextView textView;
		private ImageView networkImageView;
		private ImageView issue_delete_btn;
		private ImageView issue_check;
		private TextView textViewDownload;
		private CheckBox checkBox;
	}
}
