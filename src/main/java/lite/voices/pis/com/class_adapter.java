/*
 * An ArrayAdapter turns two parallel string arrays into list rows, each with two labels and an
 * optional icon. The first array supplies the item count, so values1 must be at least as long as
 * values.
 */
package lite.voices.pis.com;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class class_adapter extends ArrayAdapter<String> {
  private final Context context;
  private final String[] values;
  private final String[] values1;
  
  public class_adapter(Context context1, String[] values,String[] values1) {
    super(context1, R.layout.list_mobile, values);
    this.context = context1;
    this.values = values;
    this.values1 = values1;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Every call inflates a new row; convertView is not used.
    View rowView = inflater.inflate(R.layout.list_mobile, parent, false);
    
    TextView textView = (TextView) rowView.findViewById(R.id.label);
    TextView textView2 = (TextView) rowView.findViewById(R.id.label2);
    ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);
      
    textView.setText(values[position]);
    textView2.setText(values1[position]);

    String s = values[position];
    System.out.println(s);

    // The audio icon is set only for non-empty values; otherwise the image keeps whatever the
    // layout defines.
    if(!s.equals("")){imageView.setImageResource(R.drawable.audio);}
    
    return rowView;
  }
}
