/*
 * Backs a RecyclerView of call participants. Each row shows the participant's camera surface, or a
 * head image when their video is off, along with their name, a mute icon and a pin marker. mList
 * holds the row order as user ids and mMap maps each id to its bean, so position p resolves as
 * mMap.get(mList.get(p)) and every mutator must change both together. The setData, addData,
 * removeData, updateData and updateMuteInfo methods change rows and report the exact change to
 * RecyclerView. A row click passes the user id to the listener given to setListener.
 */
package com.mideto.apptecher.Model.aliRtc.activity;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.mideto.apptecher.Model.aliRtc.bean.ChartUserBean;
import com.mideto.apptecher.Model.mmkv.MmkvTools;
import com.mideto.apptecher.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChartListAdapter extends BaseRecyclerViewAdapter<MyViewHolder> {
    private LayoutInflater inflater;
    private Context mContext;
    private List<String> mList = new ArrayList<>();
    /**
     * Keyed by user id. If setData receives the same id twice, mList holds it twice but the map
     * keeps only the last bean, so both rows show that bean.
     */
    private Map<String, ChartUserBean> mMap = new LinkedHashMap<>();
    private OnItemClickListener mListener;

    /**
     * The user id whose row shows the pin marker in onBindViewHolder; null or an unknown id marks
     * no row.
     */
    public String mIsTop;
    public String mMeetingType;
    public String mMaster;

    public void setListener(OnItemClickListener listener){
        this.mListener = listener;
    }

    public ChartListAdapter(Context context, List<ChartUserBean> datas, String isTop, String meetingType, String master) {
        mContext = context;
        this.setData(datas, true);
        inflater = LayoutInflater.from(context);

        mIsTop = isTop;
        mMeetingType = meetingType;
        mMaster = master;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.netcloud_recycleview_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Position goes through the ordered id list and then the map, so both must hold the same
        // ids.
        ChartUserBean data = mMap.get(mList.get(position));
        // A recycled holder may still contain another user's surface, so the container is cleared
        // before anything is added.
        holder.mSurfaceContainer.removeAllViews();

        // A View can have only one parent, so the shared surface is detached from any previous
        // container before it is added here.
        if (null != data.mCameraSurface) {
            ViewParent parent = data.mCameraSurface.getParent();
            if (null != parent) {
                    // 渲染视图仍挂在其他 FrameLayout 上时先移除，否则 addView 会抛异常
                    if (parent instanceof FrameLayout) {
                        ((FrameLayout) parent).removeAllViews();
                    }

                holder.mSurfaceContainer.removeAllViews();
            }

            holder.mSurfaceContainer.addView(data.mCameraSurface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        holder.tv.setText(data.mUserName);
            // mListener is read when the click happens, so a listener set after binding still gets
            // clicks; clicks on rows with video disabled are ignored.
            holder.mMainLayout.setOnClickListener((View view) -> {
                Log.i("test", "click " + position + " / " + data.mVideoDisabled);
                if(mListener != null){
                    if(data.mVideoDisabled) {
                        return;
                    }
                    mListener.onClick(data.mUserId);
                }
            });

        if (data.mAudioDisabled) {
            holder.mMuteIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.mMuteIcon.setVisibility(View.INVISIBLE);
        }

        // Swaps the surface for the head image. The URL is the "headImgBaseUrl" config value
        // followed by the user id, e.g. base B and id 42 give B42.
        if (data.mVideoDisabled) {
            holder.mHeadImg.setVisibility(View.VISIBLE);
            holder.mSurfaceContainer.setVisibility(View.INVISIBLE);

            DisplayImageOptions imageOptions = DisplayImageOptions.createSimple();
            ImageLoader.getInstance().displayImage(MmkvTools.getInstance().getAppServerConfigs("headImgBaseUrl") + data.mUserId, holder.mHeadImg, imageOptions);
        }
        else {
            holder.mHeadImg.setVisibility(View.INVISIBLE);
            holder.mSurfaceContainer.setVisibility(View.VISIBLE);
        }

        // equals is called on the bean's id, so a null mIsTop simply hides the marker; GONE also
        // frees its layout space.
        if (data.mUserId.equals(mIsTop)) {
            holder.mIsTop.setVisibility(View.VISIBLE);
        } else {
            holder.mIsTop.setVisibility(View.GONE);
        }
    }

    public boolean isItemVideoMuted(int position) {
        ChartUserBean data = mMap.get(mList.get(position));
        return data.mVideoDisabled;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Returns the stored bean for a known non-empty uid. Otherwise it returns a fresh bean that is
     * not inserted; the caller must pass it to addData.
     */
    public ChartUserBean createDataIfNull(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            ChartUserBean existData = mMap.get(uid);
            if(null != existData)return existData;
        }
        return new ChartUserBean();
    }

    /**
     * Replaces all rows. Passing notify false lets the caller defer the full rebind that
     * notifyDataSetChanged triggers.
     */
    public void setData(List<ChartUserBean> userBeans, boolean notify) {
        mList.clear();
        mMap.clear();
        for (ChartUserBean userBean: userBeans) {
            mList.add(userBean.mUserId);
            mMap.put(userBean.mUserId, userBean);
        }

        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void addData(ChartUserBean data, boolean notify) {
        Log.i("test", "adapter addData " + data.mUserId + " / " + data.mUserName);

        // A known id keeps its one row, with the bean replaced.
        if (mList.contains(data.mUserId)) {
            updateData(data, notify);
            return;
        }
        // New rows are always appended, so the inserted position is size-1, e.g. with 2 rows the
        // new one lands at index 2.
        mList.add(data.mUserId);
        mMap.put(data.mUserId, data);

        if(notify) {
            notifyItemInserted(mList.size() - 1);
        }
    }

    public void removeData(String uid, boolean notify) {
        // The index is taken before removal because notifyItemRemoved needs the old position; an
        // unknown uid changes nothing.
        int index = mList.indexOf(uid);
        if (index < 0) return;

        // uid is a String, so this calls List.remove(Object) and removes by value, not by index.
        mList.remove(uid);
        mMap.remove(uid);

        if (notify) {
            notifyItemRemoved(index);
        }
    }

    /**
     * Replaces the bean in place and keeps the row's position; an unknown id falls back to
     * addData. addData and updateData call each other only on opposite contains checks, so they
     * cannot loop.
     */
    public void updateData(ChartUserBean data, boolean notify) {
        Log.i("test", "adapter updateData " + data.mUserId + " / " + data.mUserName);

        if(mList.contains(data.mUserId)) {
            int index = mList.indexOf(data.mUserId);
            mMap.put(data.mUserId, data);
            if(notify) {
                notifyItemChanged(index);
            }
        } else {
            addData(data, notify);
        }
    }

    /**
     * Changes the stored bean in place and always notifies, but only when a flag actually changes;
     * an unknown uid is ignored.
     */
    public void updateMuteInfo(String uid, boolean audioMuted, boolean videoMuted) {
        if(mList.contains(uid)) {
            int index = mList.indexOf(uid);
            ChartUserBean data = mMap.get(uid);
            if(data.mAudioDisabled != audioMuted) {
                data.mAudioDisabled = audioMuted;
                notifyItemChanged(index);
            }
            if(data.mVideoDisabled != videoMuted) {
                data.mVideoDisabled = videoMuted;
                notifyItemChanged(index);
            }
        }
    }

    public interface OnItemClickListener {
        /**
         * Receives the clicked row's user id.
         */
        void onClick(String data);
    }

    /**
     * 画面翻转与视频信息查询，viewType 1001 为摄像头画面，1002 为屏幕共享
     */
    public interface OnSubConfigChangeListener {
        void onFlipView(String uid, int viewType, boolean mirror);

        void onShowVideoInfo(String uid, int viewType);
    }
}
