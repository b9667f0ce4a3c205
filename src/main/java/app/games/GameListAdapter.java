/*
 * Fills a RecyclerView with game rows, where a null entry in items is drawn as a progress row
 * (view type 1) and any other entry as a game row (type 0). A scroll listener fires
 * LoadMoreListener when the last visible position nears the end of the list, and sets loading so
 * it does not fire again while that flag stays true. Each game row gets a label: Holiday, Closed
 * or Running. The label depends on the status flag and on whether today's close time is still
 * ahead. Tapping a row only acts when the stored app_action preference is "1". It then shows a
 * toast, or opens GameType with the game's id, title and times.
 */
package app.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrizo.R;
import com.pelrizo.thirdstep.activity.GameType;

import app.util.StyledToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GameListAdapter extends RecyclerView.Adapter {

    private boolean loading;
    private LoadMoreListener listener;
    /**
     * How many positions before the end the last visible item must reach to request more data.
     */
    private int threshold = 1;
    private int totalItems, lastVisible;
    private Context context;
    private Activity activity;
    private List<GameItem> items;

    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    public class GameViewHolder extends RecyclerView.ViewHolder {

        TextView titleView, openView, closeView, resultView, statusView;
        ImageButton playButton;
        LinearLayout timeLayout, contentLayout;

        GameViewHolder(View v) {
            super(v);

            titleView = v.findViewById(R.id.tv_game);
            openView = v.findViewById(R.id.tv_open);
            closeView = v.findViewById(R.id.tv_close);
            resultView = v.findViewById(R.id.tv_result);
            statusView = v.findViewById(R.id.tv_status);
            timeLayout = v.findViewById(R.id.ll_time);
            contentLayout = v.findViewById(R.id.ll_content);
            playButton = v.findViewById(R.id.ib_play);

            // Visibility is decided once per holder from the app_action preference, so a later
            // change only affects holders created after it.
            SharedPreferences preferences = context.getSharedPreferences("orgDetails", Context.MODE_PRIVATE);
            String appAction = preferences.getString("app_action", "0");

            if(appAction.equalsIgnoreCase("1")) {
                timeLayout.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
            } else {
                timeLayout.setVisibility(View.GONE);
                statusView.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
            }
        }
    }

    public GameListAdapter(Context context, RecyclerView recyclerView, List<GameItem> items) {
        this.context = context;
        this.items = items;
        // The context must be an Activity, since the click handler uses it for
        // overridePendingTransition.
        this.activity = (Activity) context;

        // The RecyclerView must already have a LinearLayoutManager, because the scroll listener
        // reads counts and positions from it.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItems = layoutManager.getItemCount();
                lastVisible = layoutManager.findLastVisibleItemPosition();
                // With 20 items, last visible position 19 and threshold 1, 20 <= 20 holds and the
                // request fires.
                if (!loading && totalItems <= (lastVisible + threshold)) {
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                    // Set even when no listener is registered, so scrolling near the end never
                    // triggers again until loading is cleared.
                    loading = true;
                }
            }
        });
    }

    private String todayDate() {
        // Both helpers format the current time in the default time zone, matching the format
        // isAfter parses.
        SimpleDateFormat formateDate = new SimpleDateFormat("yyyy-MM-dd");
        Date todayDate = new Date();
        String thisDate = formateDate.format(todayDate);

        return thisDate;
    }

    private String currentDateTime() {
        SimpleDateFormat formateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date todayTime = new Date();
        String currentTime = formateTime.format(todayTime);

        return currentTime;
    }

    // Returns true if dateTwo is after dateOne; false when either cannot be parsed.
    public static boolean isAfter(String dateOne, String dateTwo) {
        boolean isAfterResult = false;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date second = dateFormat.parse(dateTwo);
            Date first = dateFormat.parse(dateOne);
            // Equal instants give false, so a row whose close time is exactly now counts as
            // closed.
            isAfterResult = second.after(first);
        } catch (Exception ex) {

        }
        return isAfterResult;
    }

    /**
     * Returns 1 during hour 0 of the local clock (00:00 to 00:59) and 0 otherwise.
     */
    public static int midnightFlag() {
        int midnightStatus = 0;

        Calendar currentDate = Calendar.getInstance();
        Date date = new Date();
        currentDate.setTime(date);
        int currentHour = currentDate.get(Calendar.HOUR_OF_DAY);
        if(currentHour == 0) {
            midnightStatus = 1;
        }

        return midnightStatus;
    }

    /**
     * Turns a 24-hour HH:mm:ss string into 12-hour text, e.g. "15:30:00" becomes "03:30 PM";
     * returns null when parsing fails.
     */
    public String formatTime(String startTime) {
        SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm:ss");
        String finalFriendlyTime = null;
        try {
            Date date = inputFormat.parse(startTime);
            finalFriendlyTime = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();

        }

        return finalFriendlyTime;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are placeholders for the loading row at the end of the list.
        return items.get(position) == null ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GameViewHolder) {
            GameItem singleItem = items.get(position);
            GameViewHolder userVholder = (GameViewHolder) holder;
            userVholder.titleView.setText(singleItem.getGameTitle());
            userVholder.openView.setText("" + formatTime(singleItem.getOpenTime()));
            userVholder.closeView.setText("" + formatTime(singleItem.getCloseTime()));
            userVholder.resultView.setText(singleItem.getResult());

            String status = singleItem.getStatus();
            // Only "1" means holiday; any other value falls through to the time check.
            if(status.equalsIgnoreCase("1")) {
                userVholder.statusView.setText("Holiday");
                userVholder.statusView.setTextColor(context.getResources().getColor(R.color.b_color_3));
            } else {
                String today = todayDate();
                String currentDateTime = currentDateTime();

                // Joins today's yyyy-MM-dd date with the HH:mm:ss close time. With a 15:30:00
                // close, a bind at 14:00 shows Running and one at 16:00 shows Closed.
                String closeDateTime = today + " " + singleItem.getCloseTime();

                boolean result = isAfter(currentDateTime, closeDateTime);
                if (!result) {
                    userVholder.statusView.setText("Closed");
                    userVholder.statusView.setTextColor(context.getResources().getColor(R.color.Red));
                } else {
                    userVholder.statusView.setText("Running");
                    userVholder.statusView.setTextColor(context.getResources().getColor(R.color.Green));
                }
            }

            // The click rechecks the time at tap time instead of trusting the bound label, so a
            // row that closed after binding is refused.
            userVholder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences preferences = context.getSharedPreferences("orgDetails", Context.MODE_PRIVATE);
                    String appAction = preferences.getString("app_action", "0");

                    if(appAction.equalsIgnoreCase("1")) {
                        int midnightStatus = midnightFlag();

                        // Between midnight and 01:00 every tap only shows this toast.
                        if(midnightStatus == 1) {
                            StyledToast.makeCustomToast(context, "Games will be back on 01:00 Am", StyledToast.longDuration, 0).show();
                        } else {
                            String status = singleItem.getStatus();
                            if(status.equalsIgnoreCase("1")) {
                                StyledToast.makeCustomToast(context, "Holiday", StyledToast.longDuration, 0).show();
                            } else {
                                String today = todayDate();
                                String currentDateTime = currentDateTime();

                                String closeDateTime = today + " " + singleItem.getCloseTime();

                                boolean result = isAfter(currentDateTime, closeDateTime);
                                if (!result) {
                                    StyledToast.makeCustomToast(context, "Closed", StyledToast.longDuration, 3).show();
                                } else {
                                    Intent intent = new Intent(context, GameType.class);
                                    intent.putExtra("gameId", singleItem.getGameId());
                                    intent.putExtra("gameTitle", singleItem.getGameTitle());
                                    intent.putExtra("gameOpen", singleItem.getOpenTime());
                                    intent.putExtra("gameClose", singleItem.getCloseTime());
                                    context.startActivity(intent);
                                    // Applies the slide transition to the activity launch just
                                    // requested.
                                    activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                                } // result check
                            } // status check
                        } // midnightStatus
                    } // appAction
                }
            });
        } else if (holder instanceof ProgressViewHolder) {
            ProgressViewHolder loadingViewHolder = (ProgressViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only types 0 and 1 come from getItemViewType; any other type would leave vh null.
        RecyclerView.ViewHolder vh = null;
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_game_list, parent, false);
            vh = new GameViewHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_progress_menu, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    /**
     * Called when the user scrolls to within threshold of the end, so the implementer can append
     * more items.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }
}
