/*
 * Sets up to five wheel views as a picker for a date and time in a short window that starts now,
 * and reads the choice back as text. The year, month, day, hour and minute are read once when the
 * object is built, and every wheel range comes from them: this year (and next year in December),
 * this month and the next, and days from today to the month's end. initDateTimePicker sets the
 * first adapters, then adds change listeners to the year, month, day and hour wheels. Each
 * listener rebuilds the ranges of the wheels below the changed one: today limits hours and minutes
 * to the current time, and other dates allow hours 6 to 23 and all minutes. Every wheel value is
 * read as the adapter's minValue plus the current item index.
 */
package com.welvevex.bookshare.view.datetime;

import android.view.View;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class WheelMain {

    private View view;
    /**
     * Read once per instance; the cur* fields below are fixed at construction, and every range the
     * listeners build is measured from them.
     */
    Calendar calendar = Calendar.getInstance();
    final int curYear = calendar.get(Calendar.YEAR);
    /**
     * Gives 1 to 12, the same numbers used in the month lists and the month adapters.
     */
    final int curMonth = calendar.get(Calendar.MONTH) + 1;// 通过Calendar算出的月数要+1
    final int curDay = calendar.get(Calendar.DAY_OF_MONTH);
    final int curHour = calendar.get(Calendar.HOUR_OF_DAY);
    final int curMinu = calendar.get(Calendar.MINUTE);
    private boolean hasSelectTime;
    /**
     * Must be set before initDateTimePicker, which derives the text size from it; left at 0 it
     * gives a text size of 0.
     */
    public int screenheight;
    /**
     * Static, so the setters below change these values for every instance at once.
     */
    private static int START_YEAR = 1990, END_YEAR = 2100;
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    private WheelView wv_hours;
    private WheelView wv_mins;

    /**
     * 传值,初始化控件
     */
    public WheelMain(WheelView item1, WheelView item2, WheelView item3, WheelView item4, WheelView item5) {
        // Wheels are taken in the order year, month, day, hour, minute; any may be null, and
        // initDateTimePicker skips configuring a null wheel.
        wv_year = item1;
        wv_month = item2;
        wv_day = item3;
        wv_hours = item4;
        wv_mins = item5;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public static int getSTART_YEAR() {
        return START_YEAR;
    }

    public static void setSTART_YEAR(int sTART_YEAR) {
        START_YEAR = sTART_YEAR;
    }

    public static int getEND_YEAR() {
        return END_YEAR;
    }

    public static void setEND_YEAR(int eND_YEAR) {
        END_YEAR = eND_YEAR;
    }

    //时间选择器
    public void initDateTimePicker(int year, int month, int day) {
        // Delegates with hour and minute 0.
        initDateTimePicker(year, month, day, 0, 0);
    }

    //时间选择器
    public void initDateTimePicker(int year, int month, int day, int h, int m) {
        // 添加大小月月份并将其转换为list,方便之后的判断
        String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
        String[] months_little = {"4", "6", "9", "11"};

        // Month numbers are kept as strings, so each check converts a month int with
        // String.valueOf; 2 is in neither list and falls to the February branch.
        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        Calendar.getInstance();
        // 年
        if (wv_year != null) {
            // The year wheel holds one year, or two in December so the next month (January) can be
            // reached; e.g. December 2024 gives 2024..2025.
            int startYear = curYear;
            int endYear = curYear;
            if (curMonth == 12) {
                endYear = curYear + 1;
            }
            wv_year.setAdapter(new NumericWheelAdapter(startYear, endYear));// 设置"年"的显示数据
            wv_year.setCyclic(false);// 不可循环

            wv_year.setLabel("年");

            // The passed year becomes an index from startYear, e.g. 2025 in December 2024 gives
            // index 1; the other wheels below start at index 0, the first value of their range.
            wv_year.setCurrentItem(year - startYear);// 初始化时显示的数据
        }
        // 月
        if (wv_month != null) {
            // December offers only December; any other month offers itself and the next, e.g. May
            // gives 5..6.
            if (curMonth == 12) {
                wv_month.setAdapter(new NumericWheelAdapter(12, 12));
            } else {
                wv_month.setAdapter(new NumericWheelAdapter(curMonth, curMonth + 1));
            }
            wv_month.setCyclic(false);// 不可循环

            wv_month.setLabel("月");

            wv_month.setCurrentItem(0);

        }
        if (wv_day != null) {
            // 日
            // 判断大小月及是否闰年,用来确定"日"的数据
            wv_day.setCyclic(false);
            // The day wheel starts at today and ends at the current month's length, with February
            // using the Gregorian leap rule on the current year.
            if (list_big.contains(String.valueOf(curMonth))) {
                wv_day.setAdapter(new NumericWheelAdapter(curDay, 31));// 设置初始值

            } else if (list_little.contains(String.valueOf(curMonth))) {

                wv_day.setAdapter(new NumericWheelAdapter(curDay, 30));
            } else {

                // 闰年
                if ((curYear % 4 == 0 && curYear % 100 != 0)
                        || curYear % 400 == 0) {
                    wv_day.setAdapter(new NumericWheelAdapter(curDay, 29));
                } else {

                    wv_day.setAdapter(new NumericWheelAdapter(curDay, 28));
                }
            }

            wv_day.setLabel("日");
            wv_day.setCurrentItem(0);
        }
        // 时
        if (wv_hours != null) {
            wv_hours.setAdapter(new NumericWheelAdapter(curHour, 23));
            wv_hours.setCyclic(false);

            wv_hours.setLabel("时");

            wv_hours.setCurrentItem(0);
        }
        // 分
        if (wv_mins != null) {
            wv_mins.setAdapter(new NumericWheelAdapter(curMinu, 59));
            wv_mins.setCyclic(false);

            wv_mins.setLabel("分");

            wv_mins.setCurrentItem(0);
        }
        // The year, month and day listeners below read the other wheels without null checks and
        // cast their adapters to NumericWheelAdapter, so they expect all five wheels to be present
        // and set up by this method.
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                // The year adapter starts at curYear, so index plus curYear is the chosen year;
                // index 1 in December 2024 gives 2025.
                int year_num = newValue + curYear;

                // 根据所选年份确定"月"的数据
                if (curYear != year_num) {
                    // The only other year the wheel offers is next year, shown only in December,
                    // so only January can follow it.
                    wv_month.setAdapter(new NumericWheelAdapter(1, 1));
                } else {
                    if (curMonth == 12) {
                        wv_month.setAdapter(new NumericWheelAdapter(12, 12));
                    } else {
                        wv_month.setAdapter(new NumericWheelAdapter(curMonth, curMonth + 1));
                    }
                }
                // With the index at 0, selMonth is the adapter's first month, e.g. 5 when the
                // range is 5..6, or 1 after choosing next year.
                wv_month.setCurrentItem(0);

                NumericWheelAdapter adapter = (NumericWheelAdapter) wv_month.getAdapter();
                int selMonth = wv_month.getCurrentItem() + adapter.minValue;

                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(selMonth))) {
                    // The current month runs from today to its last day; the following month runs
                    // from day 1 up to today's day number, capped at its length. E.g. on 31 March,
                    // April gives 1..30; on 20 December, January gives 1..20.
                    if (selMonth == curMonth) {
                        wv_day.setAdapter(new NumericWheelAdapter(curDay, 31));
                    } else {
                        wv_day.setAdapter(new NumericWheelAdapter(1, curDay));
                    }
                } else if (list_little.contains(String.valueOf(selMonth))) {
                    if (selMonth == curMonth) {
                        wv_day.setAdapter(new NumericWheelAdapter(curDay, 30));
                    } else {
                        if (curDay < 30) {
                            wv_day.setAdapter(new NumericWheelAdapter(1, curDay));
                        } else {
                            wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                        }
                    }
                } else {
                    // 闰年
                    if (((year_num % 4 == 0) && (year_num % 100 != 0))
                            || (year_num % 400 == 0)) {
                        // February's length uses the chosen year, not the current one: 2024 gives
                        // 29 days, 2100 gives 28.
                        if (selMonth == curMonth) {
                            wv_day.setAdapter(new NumericWheelAdapter(curDay, 29));
                        } else {
                            if (curDay < 29) {
                                wv_day.setAdapter(new NumericWheelAdapter(1, curDay));
                            } else {
                                wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                            }
                        }
                    } else {
                        if (selMonth == curMonth) {
                            wv_day.setAdapter(new NumericWheelAdapter(curDay, 28));
                        } else {
                            if (curDay < 28) {
                                wv_day.setAdapter(new NumericWheelAdapter(1, curDay));
                            } else {
                                wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                            }
                        }
                    }
                }

                // The old day index is kept only while it still falls within the new adapter's
                // item count; otherwise the wheel returns to the first day.
                NumericWheelAdapter dadapter = (NumericWheelAdapter) wv_day.getAdapter();
                if (wv_day.getCurrentItem() < dadapter.getItemsCount()) {
                    wv_day.setCurrentItem(wv_day.getCurrentItem(), true);
                } else {
                    wv_day.setCurrentItem(0, true);
                }
                // Decoded after the index adjustment, so it reflects the day now shown.
                int selDay = dadapter.minValue + wv_day.getCurrentItem();

                // When the chosen date is today, hours start at the current hour, but never before
                // 6, and minutes start at the current minute; e.g. at 04:30 this gives hours 6..23
                // and minutes 30..59.
                if (curYear == year_num && curMonth == selMonth && curDay == selDay) {
                    // 时
                    if (curHour >= 6) {
                        wv_hours.setAdapter(new NumericWheelAdapter(curHour, 23));
                    } else {
                        wv_hours.setAdapter(new NumericWheelAdapter(6, 23));
                    }
                    wv_mins.setAdapter(new NumericWheelAdapter(curMinu, 59));
                    wv_hours.setCurrentItem(0, true);
                    wv_mins.setCurrentItem(0, true);
                } else {
                    // For any other date, the full ranges are rebuilt and indices reset only when
                    // either wheel is not already at 6..23 or 0..59, so a choice within the full
                    // ranges is kept.
                    NumericWheelAdapter hadapter = (NumericWheelAdapter) wv_hours.getAdapter();
                    if (hadapter.minValue != 6 || ((NumericWheelAdapter) wv_mins.getAdapter()).minValue != 0) {
                        wv_hours.setAdapter(new NumericWheelAdapter(6, 23));
                        wv_mins.setAdapter(new NumericWheelAdapter(0, 59));
                        wv_hours.setCurrentItem(0, true);
                        wv_mins.setCurrentItem(0, true);
                    }
                }

            }
        };
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Year and month are both decoded as minValue plus current index; month and
                // selMonth hold the same value.
                NumericWheelAdapter adapter = (NumericWheelAdapter) wv_year.getAdapter();
                NumericWheelAdapter madapter = (NumericWheelAdapter) wv_month.getAdapter();
                int month = madapter.minValue + wv_month.getCurrentItem();
                int year_num = wv_year.getCurrentItem() + adapter.minValue;
                int selMonth = madapter.minValue + wv_month.getCurrentItem();

                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(selMonth))) {
                    if (selMonth == curMonth) {
                        wv_day.setAdapter(new NumericWheelAdapter(curDay, 31));
                    } else {
                        wv_day.setAdapter(new NumericWheelAdapter(1, curDay));
                    }
                } else if (list_little.contains(String.valueOf(selMonth))) {
                    if (selMonth == curMonth) {
                        wv_day.setAdapter(new NumericWheelAdapter(curDay, 30));
                    } else {
                        if (curDay < 30) {
                            wv_day.setAdapter(new NumericWheelAdapter(1, curDay));
                        } else {
                            wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                        }
                    }
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0) {
                        if (selMonth == curMonth) {
                            wv_day.setAdapter(new NumericWheelAdapter(curDay, 29));
                        } else {
                            if (curDay < 29) {
                                wv_day.setAdapter(new NumericWheelAdapter(1, curDay));
                            } else {
                                wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                            }
                        }
                    } else {
                        if (selMonth == curMonth) {
                            wv_day.setAdapter(new NumericWheelAdapter(curDay, 28));
                        } else {
                            if (curDay < 28) {
                                wv_day.setAdapter(new NumericWheelAdapter(1, curDay));
                            } else {
                                wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                            }
                        }
                    }
                }

                NumericWheelAdapter dadapter = (NumericWheelAdapter) wv_day.getAdapter();
                // Unlike the year listener, the day index always resets, so selDay is the range's
                // first day: today for the current month, 1 otherwise.
                wv_day.setCurrentItem(0, true);
                int selDay = dadapter.minValue + wv_day.getCurrentItem();

                if (curYear == year_num && curMonth == selMonth && curDay == selDay) {
                    // 时
                    if (curHour >= 6) {
                        wv_hours.setAdapter(new NumericWheelAdapter(curHour, 23));
                    } else {
                        wv_hours.setAdapter(new NumericWheelAdapter(6, 23));
                    }
                    wv_mins.setAdapter(new NumericWheelAdapter(curMinu, 59));
                    wv_hours.setCurrentItem(0, true);
                    wv_mins.setCurrentItem(0, true);
                } else {
                    // Here the hour and minute indices are reset to 0 even when the full ranges
                    // are already in place.
                    NumericWheelAdapter hadapter = (NumericWheelAdapter) wv_hours.getAdapter();
                    if (hadapter.minValue != 6 || ((NumericWheelAdapter) wv_mins.getAdapter()).minValue != 0) {
                        wv_hours.setAdapter(new NumericWheelAdapter(6, 23));
                        wv_mins.setAdapter(new NumericWheelAdapter(0, 59));
                    }
                    wv_hours.setCurrentItem(0, true);
                    wv_mins.setCurrentItem(0, true);
                }
            }
        };

        OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The day comes from newValue, the index passed to the callback, while year and
                // month are read from their wheels' current items.
                NumericWheelAdapter dadapter = (NumericWheelAdapter) wv_day.getAdapter();
                NumericWheelAdapter madapter = (NumericWheelAdapter) wv_month.getAdapter();
                NumericWheelAdapter yadapter = (NumericWheelAdapter) wv_year.getAdapter();
                int year_num = yadapter.minValue + wv_year.getCurrentItem();
                int day_num = dadapter.minValue + newValue;
                int month_num = madapter.minValue + wv_month.getCurrentItem();

                // Same today rule as the other listeners: hours from the current hour (at least
                // 6), minutes from the current minute.
                if (curDay == day_num && month_num == curMonth && year_num == curYear) {
                    // 时
                    if (curHour >= 6) {
                        wv_hours.setAdapter(new NumericWheelAdapter(curHour, 23));
                    } else {
                        wv_hours.setAdapter(new NumericWheelAdapter(6, 23));
                    }

                    wv_mins.setAdapter(new NumericWheelAdapter(curMinu, 59));
                    wv_hours.setCurrentItem(0, true);
                    wv_mins.setCurrentItem(0, true);
                } else {

                    NumericWheelAdapter hadapter = (NumericWheelAdapter) wv_hours.getAdapter();
                    // A minimum equal to curHour, or minutes not starting at 0, marks today's
                    // restricted range. Only then are the hours and minutes reset to the full range.
                    if (hadapter.minValue == curHour || ((NumericWheelAdapter) wv_mins.getAdapter()).minValue != 0) {
                        wv_hours.setAdapter(new NumericWheelAdapter(6, 23));
                        wv_mins.setAdapter(new NumericWheelAdapter(0, 59));
                        wv_hours.setCurrentItem(0, true);
                        wv_mins.setCurrentItem(0, true);
                    }
                }
            }
        };

        OnWheelChangedListener wheelListener_hour = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The hour comes from newValue; the date parts are read from the other wheels.
                NumericWheelAdapter hadapter = (NumericWheelAdapter) wv_hours.getAdapter();
                NumericWheelAdapter dadapter = (NumericWheelAdapter) wv_day.getAdapter();
                int day_num = dadapter.minValue + wv_day.getCurrentItem();
                int hour_num = hadapter.minValue + newValue;
                NumericWheelAdapter madapter = (NumericWheelAdapter) wv_month.getAdapter();
                NumericWheelAdapter yadapter = (NumericWheelAdapter) wv_year.getAdapter();
                int month_num = madapter.minValue + wv_month.getCurrentItem();
                int year_num = yadapter.minValue + wv_year.getCurrentItem();
                // Minutes start at the current minute only when the date and the hour both
                // match now.
                if (curDay == day_num && month_num == curMonth && year_num == curYear && curHour == hour_num) {
// 更新分钟
                    wv_mins.setAdapter(new NumericWheelAdapter(curMinu, 59));
                } else {
                    wv_mins.setAdapter(new NumericWheelAdapter(0, 59));
                }

                // The minute wheel returns to its first value after every hour change, whichever
                // range was chosen.
                wv_mins.setCurrentItem(0, true);
            }
        };

        // The minute wheel gets no listener, since no other wheel's range depends on it.
        if (wv_year != null) {
            wv_year.addChangingListener(wheelListener_year);
        }
        if (wv_month != null) {
            wv_month.addChangingListener(wheelListener_month);
        }
        if (wv_day != null) {
            wv_day.addChangingListener(wheelListener_day);
        }
        if (wv_hours != null) {
            wv_hours.addChangingListener(wheelListener_hour);
        }

        int textSize = 0;
        // Integer division runs first, so the size is whole hundredths of the height times 3; e.g.
        // 1920 gives 19 * 3 = 57.
        textSize = screenheight / 100 * 3;
        if (wv_day != null) {
            wv_day.TEXT_SIZE = textSize;
        }
        if (wv_month != null) {
            wv_month.TEXT_SIZE = textSize;
        }
        if (wv_year != null) {
            wv_year.TEXT_SIZE = textSize;
        }
        if (wv_hours != null) {
            wv_hours.TEXT_SIZE = textSize;
        }
        if (wv_mins != null) {
            wv_mins.TEXT_SIZE = textSize;
        }
    }

    /**
     * @return 获取选中的时间
     */
    public String getTime() {
        // Builds "year-month-day hour:minute" from each present wheel's minValue plus index,
        // without zero padding, e.g. "2024-6-5 9:5"; a null wheel drops its part and its
        // separator.
        StringBuffer sb = new StringBuffer();
        if (wv_year != null) {
            NumericWheelAdapter adapter = (NumericWheelAdapter) wv_year
                    .getAdapter();
            sb.append((wv_year.getCurrentItem() + adapter.minValue)).append(
                    "-");
        }
        if (wv_month != null) {
            NumericWheelAdapter adapter = (NumericWheelAdapter) wv_month
                    .getAdapter();
            sb.append((wv_month.getCurrentItem() + adapter.minValue)).append(
                    "-");
        }
        if (wv_day != null) {
            NumericWheelAdapter adapter = (NumericWheelAdapter) wv_day
                    .getAdapter();
            sb.append((wv_day.getCurrentItem() + adapter.minValue)).append(" ");
        }
        if (wv_hours != null) {
            NumericWheelAdapter adapter = (NumericWheelAdapter) wv_hours
                    .getAdapter();
            sb.append((wv_hours.getCurrentItem() + adapter.minValue));
        }
        if (wv_mins != null) {
            NumericWheelAdapter adapter = (NumericWheelAdapter) wv_mins
                    .getAdapter();
            sb.append(":").append(
                    (wv_mins.getCurrentItem() + adapter.minValue));
        }

        return sb.toString();
    }

    public void resetTimerAdapter() {
        // Takes a fresh Calendar reading here, separate from the cur* fields fixed when the object
        // was built.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;// 通过Calendar算出的月数要+1
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int mins = calendar.get(Calendar.MINUTE);

        // Each wheel's adapter is cast to NumericWheelAdapter, the type initDateTimePicker
        // installs, so these wheels must already be set up.
        NumericWheelAdapter adapter_year = (NumericWheelAdapter) wv_year
                .getAdapter();// 年
        NumericWheelAdapter adapter_month = (NumericWheelAdapter) wv_month
                .getAdapter();// 月
        NumericWheelAdapter adapter_day = (NumericWheelAdapter) wv_day
                .getAdapter();// 日
        NumericWheelAdapter adapter_hour = (NumericWheelAdapter) wv_hours
                .getAdapter();// 时
    }
}
