/* Stand-in for the support library's fragments (AARs; androidx.fragment subclasses these names, so one implementation serves both): fragments added to an activity or a parent fragment follow its lifecycle, show their views in their containers and get menus, results and permission answers. */
package android.support.v4.app;

import android.os.Bundle;
import android.widget.AdapterView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListFragment extends Fragment {
    private ListAdapter adapter;
    private ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView view = new ListView(getActivity());
        view.setId(android.R.id.list);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        list = (ListView) view.findViewById(android.R.id.list);
        if (list != null && adapter != null) {
            list.setAdapter(adapter);
        }
        if (list != null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                    onListItemClick((ListView) parent, item, position, id);
                }
            });
        }
    }

    public void onListItemClick(ListView list, View item, int position, long id) {
    }

    public void setListAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        if (list != null) {
            list.setAdapter(adapter);
        }
    }

    public ListAdapter getListAdapter() {
        return adapter;
    }

    public ListView getListView() {
        return list;
    }
}
