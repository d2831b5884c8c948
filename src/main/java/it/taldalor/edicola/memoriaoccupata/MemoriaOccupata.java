/*
 * Shows how much space the app's own folder takes compared with the size of external storage. When
 * the view is created, setInfoBox first calls checkMemoria. That walks the app folder recursively
 * and stores the byte total through PrefUtil. setInfoBox then reads the total back to fill a
 * rounded device-size label, a whole-number percentage, an Mb or Gb description and a progress
 * bar. checkMemoria is public and static, so it can refresh the stored total without the fragment
 * being shown.
 */
package it.taldalor.edicola.memoriaoccupata;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.taldalor.edicola.R;
import it.taldalor.utility.FileUtility;
import it.taldalor.utility.PrefUtil;

import java.io.File;

public class MemoriaOccupata extends Fragment {

	private static final String TAG = "News";

	private LinearLayout mLinearLayout_spazio;

	private static void setInfoBox(final Context context, View root_view) {
		checkMemoria(context);
		final File path = Environment.getExternalStorageDirectory();
		long blockSize;
		long availableBlocks;
		long totalBlocks;
		long freeBlocks;

		long totalDevice;

		// StatFs reads the filesystem of external storage; its block count times block size gives
		// the total bytes, which are used below for both the size label and the percentage.
		final StatFs stat = new StatFs(path.getAbsolutePath());

		blockSize = stat.getBlockSize();
		totalBlocks = stat.getBlockCount();
		availableBlocks = stat.getAvailableBlocks();
		freeBlocks = stat.getFreeBlocks();

		// dimensione totale in Mb
		totalDevice = totalBlocks * blockSize / (1024L * 1024L);

		final TextView txt_spazio_device = (TextView) root_view.findViewById(R.id.txt_spazio_totale_device);
		int spazio = 0;
		// Rounds the device size up to a 16, 32, 64, 128 or 256 GB label, and above 256 GB to the
		// next doubling of it.
		if (totalDevice <= 16 * 1024) {
			spazio = 16;
		} else if (totalDevice > 16 * 1024 && totalDevice <= 32 * 1024) {
			spazio = 32;
		} else if (totalDevice > 32 * 1024 && totalDevice <= 64 * 1024) {
			spazio = 64;
		} else if (totalDevice > 64 * 1024 && totalDevice <= 128 * 1024) {
			spazio = 128;
		} else if (totalDevice > 128 * 1024 && totalDevice <= 256 * 1024) {
			spazio = 256;
		} else {
			spazio = 512;
			// Example: 600 GB is 614400 MB. 512 * 1024 = 524288 is below it, so spazio doubles to
			// 1024; 1048576 is not below, so the label is 1024.
			while (spazio * 1024L < totalDevice) {
				spazio *= 2;
			}
		}
		txt_spazio_device.setText("" + spazio);

		long spazioOccupato = PrefUtil.getInstance().getSpazioOccupato();

		final TextView txt_spazio_occupato = (TextView) root_view.findViewById(R.id.txt_percentuale_memoria_occupata);
		// Bytes used by the app folder over total bytes of external storage, truncated by the int
		// cast: 512 MiB used of 32 GiB gives 1.5625, shown as 1%.
		int percentuale_spazio = (int) ((double) (spazioOccupato * 100) / (totalBlocks * blockSize));
		txt_spazio_occupato.setText(percentuale_spazio + "%");

		final TextView txt_spazio = (TextView) root_view.findViewById(R.id.txt_descrizione_spazio_occupato);

		// Below 1 GiB the text shows whole megabytes; from 1 GiB on it shows whole gigabytes,
		// truncated, so 1.5 GiB reads as 1 Gb.
		long gb = spazioOccupato / (1024 * 1024 * 1024);
		if (gb == 0) {
			long mb = spazioOccupato / (1024 * 1024);
			txt_spazio.setText("occupati: " + mb + " Mb");
		} else {
			txt_spazio.setText("occupati: " + gb + " Gb");
		}

		final ProgressBar progress_memoria_utilizzata = root_view.findViewById(R.id.progress_memoria_utilizzata);
		progress_memoria_utilizzata.setMax(100);
		progress_memoria_utilizzata.setProgress(percentuale_spazio);
	}

	public static void checkMemoria(final Context context) {
		final File f = new File(FileUtility.getApplicationFolder(context));
		final long size = dirSize(f);
		PrefUtil.getInstance().setSpazioOccupato(size);
	}

	/**
	 * Returns 0 for a path that does not exist, and otherwise adds up file lengths through every
	 * nested directory.
	 */
	private static long dirSize(File dir) {

		long result = 0;

		if (dir.exists()) {
			// listFiles returns null when dir is not a readable directory, which counts as empty.
			File[] fileList = dir.listFiles();
			for (int i = 0; fileList != null && i < fileList.length; i++) {
				// Recursive call if it's a directory
				if (fileList[i].isDirectory()) {
					result += dirSize(fileList[i]);
				} else {
					// Sum the file size in bytes
					result += fileList[i].length();
				}
			}
		}

		return result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View root_view = inflater.inflate(R.layout.fragment_memoriaoccupata, container, false);
		mLinearLayout_spazio = (LinearLayout) root_view.findViewById(R.id.lay_info_box);
		// The box is filled only here, so the figures are recomputed each time the view is
		// created.
		setInfoBox(getContext(), root_view);
		return root_view;
	}

	@Override
	public Animation onCreateAnimation(final int transit, final boolean enter, final int nextAnim) {
		return super.onCreateAnimation(transit, enter, nextAnim);
	}
}
