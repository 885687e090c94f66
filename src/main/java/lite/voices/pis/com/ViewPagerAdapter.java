/*
 * Gives a ViewPager one page per entry of nomefile. Each page inflates galleria_item, shows that
 * name, and may show a photo read from evpvoice/evpphoto on external storage. The file name for
 * the photo is the flag entry at the same position. Pages are added to the container when the
 * pager asks for them and removed when it drops them. The inflated view itself serves as the page
 * key.
 */
package lite.voices.pis.com;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewPagerAdapter extends PagerAdapter {
	private final Context context;
	private final String[] nomefile;
	private final String[] flag;

	public ViewPagerAdapter(Context context, String[] nomefile, String[] flag) {
		this.context = context;
		this.nomefile = nomefile;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return nomefile.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.galleria_item, container, false);
		((TextView) itemView.findViewById(R.id.nomefile)).setText(nomefile[position]);
		// flag must have at least as many entries as nomefile, because the same position indexes
		// both arrays. The bitmap is decoded on the calling thread, and only for a non-empty
		// entry; otherwise the ImageView keeps what the layout gives it.
		if (!flag[position].equals("")) {
			((ImageView) itemView.findViewById(R.id.foto)).setImageBitmap(BitmapFactory.decodeFile(
					Environment.getExternalStorageDirectory() + "/evpvoice/evpphoto/" + flag[position]));
		}
		container.addView(itemView);
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
