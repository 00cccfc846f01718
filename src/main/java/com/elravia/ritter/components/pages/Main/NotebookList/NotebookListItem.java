/*
 * A list row bound to one Notebook held in $loopDataItem. Its name, description, creation date and
 * cover path are recomputed from that notebook as states for the layout. getNotebookModel hands
 * back the same Notebook, which the list view uses when the row is tapped or long-pressed.
 */
package com.elravia.ritter.components.pages.Main.NotebookList;

import android.content.Context;
import android.util.AttributeSet;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.models.document.Notebook;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotebookListItem extends ViewModel {

    private State<Notebook> $loopDataItem = createState();

    /**
     * Each computed state reads $loopDataItem, so replacing the notebook refreshes all four. A
     * null notebook yields empty text for the name, description and cover path.
     */
    private State<String> name = createState(new Computer<String>() {
        @Override
        public String compute() {
            Notebook notebook = $loopDataItem.get();
            return notebook != null ? notebook.getName() : "";
        }
    });
    private State<String> description = createState(new Computer<String>() {
        @Override
        public String compute() {
            Notebook notebook = $loopDataItem.get();
            return notebook != null ? notebook.getDescription() : "";
        }
    });
    private State<String> createDate = createState(new Computer<String>() {
        @Override
        public String compute() {
            Notebook notebook = $loopDataItem.get();
            // A null notebook gives time 0, so the date shows the epoch in the device's time zone
            // rather than a blank.
            long createTime = notebook != null ? notebook.getCreateTime() : 0 ;
            // The pattern puts spaces around the slashes, giving year / month / day with a
            // two-digit month and day.
            return new SimpleDateFormat("yyyy / MM / dd")
                    .format(new Date(createTime));
        }
    });
    private State<String> coverPath = createState(new Computer<String>() {
        @Override
        public String compute() {
            Notebook notebook = $loopDataItem.get();
            return notebook != null ? notebook.getCoverFilePath() : "";
        }
    });


    @Override
    protected int layoutId() {
        return R.layout.cmp__main__notebook_list__notebook_list_item;
    }


    public NotebookListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public Notebook getNotebookModel() {
        return $loopDataItem.get();
    }



}
