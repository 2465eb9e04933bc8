/*
 * A BGA recycler adapter that shows at most four carousel avatars. setData keeps only the first
 * four entries. Each avatar tap is forwarded to the child-click listener with the position and
 * null parent and child views. An empty icon shows the default head drawable for the current dark
 * mode, and any other icon is loaded as a circle through GlideHelper. selectPosition and hasTurn
 * are only stored here for callers to read and set.
 */
package com.calmenia.biblevip.bible;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.CarouselItemsDto;
import com.calmenia.httplib.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class CarouseAvatarAdapter extends BGARecyclerViewAdapter<CarouselItemsDto> {
    /**
     * -1 until a caller sets a position.
     */
    private int selectPosition = -1;
    private boolean hasTurn = false;

    public CarouseAvatarAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_carouse_avatar);
    }

    public void reChangeIdea(int index, CarouselItemsDto item) {
        // Moves the given entry to the front by removing the item at index and then inserting this
        // entry first.
        removeItem(index);
        addFirstItem(item);
    }

    @Override
    public void setData(List<CarouselItemsDto> datas) {
        List<CarouselItemsDto> datasEd = new ArrayList<>();
        // Example: six entries keep the first four, while three entries are all kept.
        if (datas.size() >= 4)
            for (int i = 0; i < 4; i++)
                datasEd.add(datas.get(i));
        else
            datasEd.addAll(datas);
        super.setData(datasEd);
    }

    @Override
    public void setOnItemChildClickListener(BGAOnItemChildClickListener onItemChildClickListener) {
        super.setOnItemChildClickListener(onItemChildClickListener);
    }

    @Override
    public CarouselItemsDto getItem(int position) {
        return super.getItem(position);
    }

    @Override
    protected void fillData(final BGAViewHolderHelper helper, final int position, CarouselItemsDto model) {
        ImageView avatar = helper.getImageView(R.id.idea_avatar);

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both view arguments are null, so the listener can rely only on the position.
                mOnItemChildClickListener.onItemChildClick(null,null,helper.getRecyclerViewHolder().getAdapterPosition());
            }
        });
        if (TextUtils.isEmpty(model.getIcon())) {
            avatar.setImageResource(PersonPre.getDark()?R.drawable.me_feedback_myhead_dark:R.drawable.me_feedback_myhead_light);
        } else {
            GlideHelper.showCircleUserAvatar(mContext, model.getIcon(), avatar);
        }
        Logger.d("test","url:"+model.getIcon());

        // The tag is set when the last data position is bound.
        if (position==mData.size()-1)
        {
            helper.getConvertView().setTag("1_0_3");
        }

    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public boolean isHasTurn() {
        return hasTurn;
    }

    public void setHasTurn(boolean hasTurn) {
        this.hasTurn = hasTurn;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }
}
