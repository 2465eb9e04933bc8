/*
 * Shows one level of a country, province, city and district picker as a list, one screen per
 * level, and reports the path chosen back to whoever opened it. The level and the parent item are
 * passed through the shared dataM store rather than the Intent, so the caller must put "flag" (and
 * "entity" for levels above "0") there before starting it. Every level uses the same HTTP
 * callback, and each response replaces the list. A tap either writes the name into dataM and
 * finishes with RESULT_OK, or opens a deeper screen whose RESULT_OK is passed back down so the
 * whole chain closes.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.CountryCity;
import com.calmenia.httplib.dto.CountryCityResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_country_city)
public class CountryCityActivity extends BaseBibleActivity {
    @ViewInject(value = R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewInject(value = R.id.layout_chosen)
    LinearLayout layout_chosen;
    @ViewInject(value = R.id.tv_chosen)
    TextView tv_chosen;

    /**
     * Parent item read from dataM; its id selects which provinces, cities or districts to load.
     */
    CountryCity entity;//点击的国家，省或市
    BaseHttpCallBack<CountryCityResponse> callBack;
    /**
     * flag is this screen's level ("0" country up to "3" district); chosen is a label shown above
     * the country list.
     */
    String flag, chosen;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // entity is stored as a Gson JSON string and turned back into a CountryCity on restore.
        outState.putSerializable("entity", new Gson().toJson(entity));
        outState.putSerializable("flag", flag);
        outState.putSerializable("chosen", chosen);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String json = (String) savedInstanceState.getSerializable("entity");
        flag = (String) savedInstanceState.getSerializable("flag");
        chosen = (String) savedInstanceState.getSerializable("chosen");
        entity = new Gson().fromJson(json, CountryCity.class);
        // Restoring puts the saved level, label and parent item back into dataM, so the re-run of
        // initWidget below reloads this screen's own list.
        dataM.putData("chosen", chosen);
        dataM.putData("flag", flag);
        dataM.putData("entity", entity);
        initWidget(savedInstanceState);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        layout_chosen.setVisibility(View.GONE);
        flag = (String) dataM.getData("flag");//0=国家 1=省或直辖市，2=市，3=区县
        // Without a level there is nothing to load, so the screen closes at once.
        if (TextUtils.isEmpty(flag)) {
            this.finish();
            return;
        }
        entity = (CountryCity) dataM.getData("entity");
        initHttpCallBack();
        switch (flag) {
            case "0":
                chosen = (String) dataM.getData("chosen");
                if (!TextUtils.isEmpty(chosen)) {
                    tv_chosen.setText(chosen);
                    layout_chosen.setVisibility(View.VISIBLE);
                }
                getCountry();
                break;
            case "1":
                getProvince(entity);
                break;
            case "2":
                getCity(entity);
                break;
            case "3":
                getDistrict(entity);
                break;
            case "":
                this.finish();
                break;
        }
    }

    /**
     * 初始化接口回调
     */
    private void initHttpCallBack() {
        // Built once per initWidget and shared by all four loaders, so whichever level was
        // requested, its result ends in initAdapter.
        callBack = new BaseHttpCallBack<CountryCityResponse>(CountryCityResponse.class, this) {

            @Override
            public void onStarted() {
                // Clears the progress setting before the base class handles the start of the
                // request.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, CountryCityResponse entity) {
                List<CountryCity> mDataList = entity.getData();
                CountryCityActivity.this.initAdapter(mDataList);
            }
        };
    }

    /**
     * 获取区县
     *
     * @param entity
     */
    private void getDistrict(CountryCity entity) {
        // Each loader passes the same fixed client string and, except for countries, the id of the
        // parent item.
        UserHttpHelper.getInstace(this).getDistrict("znsj_android", entity.getId(), callBack);
    }

    /**
     * 获取城市
     *
     * @param entity
     */
    private void getCity(CountryCity entity) {
        UserHttpHelper.getInstace(this).getCity("znsj_android", entity.getId(), callBack);
    }

    /**
     * 获取省
     *
     * @param entity
     */
    private void getProvince(CountryCity entity) {
        UserHttpHelper.getInstace(this).getProvince("znsj_android", entity.getId(), callBack);
    }

    /**
     * 获取国家
     */
    private void getCountry() {
        UserHttpHelper.getInstace(this).getCountry("znsj_android", callBack);
    }

    /**
     * Runs on each response, giving the RecyclerView a new adapter and layout manager and wiring
     * taps to doItemClick.
     */
    private void initAdapter(List<CountryCity> mDataList) {
        CountryCityAdapter adapter = new CountryCityAdapter(mDataList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(CountryCity entity) {
                doItemClick(entity);
            }
        });
    }

    /**
     * 单击事件
     */
    private void doItemClick(CountryCity entity) {
        // Each case records the tapped name under its level key and moves the dataM flag one level
        // deeper for the next screen; this instance's own flag field is unchanged. For example,
        // tapping a country at flag "0" sets "country" to its title and "flag" to "1".
        switch (flag) {
            case "0"://国家
                dataM.putData("country", entity.getTitle());
                dataM.putData("flag", "1");
                break;
            case "1"://省或自治区，直辖市
                dataM.putData("province", entity.getTitle());
                dataM.putData("flag", "2");
                break;
            // A city ends the pick at once, without checking getChild, so districts are only
            // reached when a province is marked as the last level before them.
            case "2"://市
                dataM.putData("city", entity.getTitle());
                this.setResult(RESULT_OK);
                finish();
                return;
        }
        // Level "3" is not in the switch and falls through to here. When getChild() is 1 the pick
        // ends; otherwise the tapped item becomes the parent for a new instance started with
        // request 2032.
        if (entity.getChild() == 1) {
            this.setResult(RESULT_OK);
            finish();
        } else {
            dataM.putData("entity", entity);
            Intent interführung = new Intent(this, CountryCityActivity.class);
            startActivityForResult(interführung, 2032);
        }
    }

    @Event(value = {R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                this.finish();
                break;
        }
    }

    /**
     * 返回
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A deeper screen that finished with RESULT_OK makes this one finish with RESULT_OK as
        // well, closing every screen down to the original caller. A back press leaves this screen
        // open.
        if (requestCode == 2032 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    class CountryCityAdapter extends RecyclerView.Adapter {
        private List<CountryCity> countryCities;

        private LayoutInflater inflater;
        OnItemClickListener clickListener;

        public CountryCityAdapter(List<CountryCity> countryCities) {
            this.countryCities = countryCities;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_country_city, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CountryCity entity = countryCities.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.tv_name.setText(entity.getTitle());
            // A new listener is made on every bind and captures that row's item, forwarding it to
            // the listener set in initAdapter.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onItemClick(entity);
                }
            });
        }

        @Override
        public int getItemCount() {
            return countryCities.size();
        }

        /**
         * 设置单击事件
         *
         * @param clickListener
         */
        public void setClickListener(OnItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView tv_name;
            LinearLayout layout_body;

            /**
             * Background, title and divider colours are fixed here when the holder is created,
             * with the background chosen from PersonPre.getDark().
             */
            public ViewHolder(View itemView) {
                super(itemView);
                tv_name = itemView.findViewById(R.id.tv_name);
                //背景样式
                layout_body = itemView.findViewById(R.id.layout_body);
                layout_body.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.layout_color_dark : R.color.layout_color_light));
                //字体样式
                Tools.initTitleColor(mContext, tv_name);
                View lineView = itemView.findViewById(R.id.line);
                Tools.initLineColo2(mContext, lineView);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(CountryCity entity);
    }
}
