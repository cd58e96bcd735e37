/*
 * Bottom-anchored dialog that lets the user scroll a list of regions and confirm one. The
 * constructor pads the list with blank entries at both ends. The scroll listener tracks which
 * adapter row is at the top and treats the entry visibleItemCount rows below it as the selection.
 * It updates the label and settles the list on that top row when scrolling stops. Confirm
 * dismisses the dialog, reports the index in the unpadded list with the chosen region, and logs a
 * tracking event.
 */
package com.netease.mpay.oversea.age.region;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.age.RegionInfo;
import com.netease.mpay.oversea.trackers.TrackerHub;
import com.netease.mpay.oversea.widget.DisplayUtil;
import com.netease.mpay.oversea.widget.SimpleClickListener;
import com.netease.mpay.oversea.widget.log.DebugLog;

import java.util.ArrayList;

public class RegionPickerDialog extends Dialog {

    /**
     * Set by the constructor: 2 in landscape and 3 otherwise.
     */
    private int visibleItemCount = 2; //visible item count

    /**
     * Padded copy of the choices; the adapter and every selection lookup index into it.
     */
    private ArrayList<RegionInfo> regions;
    private RecyclerView regionList;
    private int currentPosition;//列表item实际位置
    private int selectedPosition = visibleItemCount; //底部展示的公民区位置
    private TextView selectedText;
    private TextView confirmButton;
    private RegionSelectListener listener;

    /**
     * position is an index into choices; adding visibleItemCount turns it into the matching index
     * in the padded list. For example, 3 rows and position 0 give selectedPosition 3, the first
     * real region.
     */
    public RegionPickerDialog(Context context, int position, ArrayList<RegionInfo> choices, RegionSelectListener listener) {
        super(context);
        setCancelable(true);
        visibleItemCount = context.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape) ? 2 : 3;
        this.listener = listener;
        regions = new ArrayList<>();
        //<== 新增空选项
        for (int i = 0; i < visibleItemCount; i++) {
            regions.add(new RegionInfo("", ""));
        }
        regions.addAll(choices);
        //<== 新增空选项
        for (int i = 0; i < visibleItemCount; i++) {
            regions.add(new RegionInfo("", ""));
        }
        currentPosition = position;
        selectedPosition = currentPosition + visibleItemCount;

        DebugLog.log("currentPosition:" + currentPosition + ", selectedPosition:" + selectedPosition);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.requestFeature(Window.FEATURE_NO_TITLE);
            DisplayUtil.applyWindowFlags(window);

            window.setGravity(Gravity.BOTTOM);

            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    getContext().getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__lvu_region_panel_height) - 2);

        }

        // The dialog context must wrap an Activity as its base context, as it does when the dialog
        // is built from one; otherwise the casts fail.
        LayoutInflater inflater = ((Activity)((ContextWrapper)getContext()).getBaseContext()).getLayoutInflater();
        View content = inflater.inflate(R.layout.netease_mpay_oversea__lvu_region_picker, null, false);
        setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        regionList = content.findViewById(R.id.netease_mpay_oversea__lvu_region);//列表
        regionList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        confirmButton = content.findViewById(R.id.netease_mpay_oversea__lvu_region_confirm);//确认按钮
        selectedText = content.findViewById(R.id.netease_mpay_oversea__lvu_region_selected);//选中的公民区

        // The label starts on the region passed in, before any scroll.
        selectedText.setText(regions.get(selectedPosition).name);
        confirmButton.setText(getContext().getString(R.string.netease_mpay_oversea__confirm_sure));

        regionList.setAdapter(new RegionAdapter(getContext(), regions));
        regionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, the list scrolls to the recorded top row so it settles on
                // that row.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    selectedPosition = currentPosition + visibleItemCount;
                    recyclerView.smoothScrollToPosition(currentPosition);
                    DebugLog.log("onScrollStateChanged,currentPosition:"+currentPosition+",selectedPosition:"+selectedPosition);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The first laid-out child is the top row. Its adapter position becomes
                // currentPosition, and the label changes only when that position changes.
                RecyclerView.LayoutParams topItem = (RecyclerView.LayoutParams) recyclerView.getChildAt(0).getLayoutParams();
                int position = topItem.getViewAdapterPosition();
                DebugLog.log("position:"+position+",currentPosition:"+currentPosition);
                if (position != currentPosition) {
                    currentPosition = position;
                    selectedPosition = currentPosition + visibleItemCount;
                    selectedText.setText(regions.get(selectedPosition).name);
                }
            }
        });

        regionList.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                // A pointer leaving the list also settles it on the top row, as a stopped scroll
                // does.
                if(event.getAction() == MotionEvent.ACTION_HOVER_EXIT){
                    regionList.smoothScrollToPosition(currentPosition);
                    DebugLog.log("smoothScrollToPosition:"+currentPosition);
                }
                return false;
            }
        });

        confirmButton.setOnClickListener(new SimpleClickListener() {

            @Override
            public void onViewClick(View view) {
                dismiss();
                if (listener != null) {
                    // currentPosition equals the index in the unpadded list, because the padding
                    // count is added only in selectedPosition.
                    listener.onRegionSelected(currentPosition, regions.get(selectedPosition));
                }
                // 区服选择埋点
                TrackerHub.getInstance().track(getContext(), "change_region");
            }
        });
        // Starts the list at the given row, matching the label set above.
        regionList.scrollToPosition(currentPosition);
    }


    @Override
    public void show() {
        DisplayUtil.prepareWindow(getWindow());
        super.show();

        DisplayUtil.applyWindowFlags(getWindow());
        DisplayUtil.restoreWindowFlags(getWindow());
    }

    public interface RegionSelectListener {
        public void onRegionSelected(int position, RegionInfo region);
    }

    /**
     * Binds every row of the padded list, so blank entries render as empty titles.
     */
    public static class RegionAdapter extends RecyclerView.Adapter<RegionViewHolder> {
        private ArrayList<RegionInfo> regions;
        private Context context;

        public RegionAdapter(Context context, ArrayList<RegionInfo> regions) {
            this.regions = regions;
            this.context = context;
        }

        @NonNull
        @Override
        public RegionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = ((Activity)((ContextWrapper)context).getBaseContext()).getLayoutInflater();
            return new RegionViewHolder(inflater.inflate(R.layout.netease_mpay_oversea__lvu_region_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return regions.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RegionViewHolder holder, int position) {
            holder.bind(regions.get(position));
        }
    }

    public static class RegionViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;

        public RegionViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.netease_mpay_oversea__lvu_pop_title);
        }

        public void bind(RegionInfo item) {
            titleText.setText(item.name);
        }
    }
}
