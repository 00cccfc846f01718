/*
 * Shows the convert center list. On mount, a TaskChain fetches the data from the server API, and
 * the next task parses the response body as a JSON array into maps that back the dataList state
 * and clears the loading flag. activePointsStr is computed from the account store's active points,
 * so it follows that value.
 */
package com.elravia.ritter.pages;

import android.content.Context;
import android.util.AttributeSet;

import com.cysatix.redroid.page.Page;
import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.Axios.Response;
import com.elravia.ritter.common.utils.TaskChain.Task;
import com.elravia.ritter.common.utils.TaskChain.TaskChain;
import com.elravia.ritter.store.StoreManagerAccount;
import com.elravia.ritter.store.StoreManagerServerAPI;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageConvertCenter extends Page {
    public PageConvertCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int layoutId() {
        return R.layout.page__convert_center;
    }

    @Override
    protected void onMounted() {
        new TaskChain()
                .then(StoreManagerServerAPI.Actions.getConvertCenterData())
                .then(new Task() {
                    @Override
                    protected Object run(Object input) {
                        // Any result other than a Response stops here and leaves showLoading true,
                        // so the loading state stays on screen.
                        if (!(input instanceof Response)) {
                            return null;
                        }

                        showLoading.set(false);

                        ArrayList<HashMap<String, Object>> newDataList = new ArrayList<>();

                        String jsonString = ((Response)input).getBodyString();
                        JSONArray json;
                        try {
                            json = new JSONArray(jsonString);
                            // Each element must have integer id, days_length, amount and cost
                            // fields and a string title. The first element missing one throws and
                            // ends the loop, but the items parsed before it are still published;
                            // for example, if the third object lacks cost, dataList gets two
                            // items.
                            for (int i = 0; i < json.length(); i++) {
                                HashMap<String, Object> item = new HashMap<>();
                                JSONObject obj = json.getJSONObject(i);
                                item.put("id", obj.getInt("id"));
                                item.put("days_length", obj.getInt("days_length"));
                                item.put("title", obj.getString("title"));
                                item.put("amount", obj.getInt("amount"));
                                item.put("cost", obj.getInt("cost"));

                                newDataList.add(item);
                            }
                        } catch (JSONException e) {
                        }

                        // A body that cannot be parsed still sets an empty list here, replacing
                        // any earlier data.
                        dataList.set(newDataList);

                        return null;
                    }
                }).run();
    }

    private State<Boolean> showLoading = createState(true);
    private State<String> activePointsStr = createState(new Computer<String>() {
        @Override
        public String compute() {
            return String.valueOf(StoreManagerAccount.activePoints.get());
        }
    });
    private State<ArrayList<HashMap<String, Object>>> dataList = createState();

    /**
     * （点击）返回按钮
     */
    private void onTapBtnBack() {
        getPageNavigator().goBack();
    }
}
