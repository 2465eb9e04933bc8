package com.itheima.wheelpicker;

public final class R {
    private R() {
    }

    public static final class array {
        public static int WheelArrayDefault = 2130903040;
        public static int WheelArrayWeek = 2130903041;

        private array() {
        }
    }

    public static final class attr {
        public static int wheel_atmospheric = 2130969960;
        public static int wheel_curtain = 2130969961;
        public static int wheel_curtain_color = 2130969962;
        public static int wheel_curved = 2130969963;
        public static int wheel_cyclic = 2130969964;
        public static int wheel_data = 2130969965;
        public static int wheel_indicator = 2130969966;
        public static int wheel_indicator_color = 2130969967;
        public static int wheel_indicator_size = 2130969968;
        public static int wheel_item_align = 2130969969;
        public static int wheel_item_space = 2130969970;
        public static int wheel_item_text_color = 2130969971;
        public static int wheel_item_text_size = 2130969972;
        public static int wheel_maximum_width_text = 2130969973;
        public static int wheel_maximum_width_text_position = 2130969974;
        public static int wheel_same_width = 2130969975;
        public static int wheel_selected_item_position = 2130969976;
        public static int wheel_selected_item_text_color = 2130969977;
        public static int wheel_visible_item_count = 2130969978;

        private attr() {
        }
    }

    public static final class dimen {
        public static int WheelIndicatorSize = 2131165184;
        public static int WheelItemSpace = 2131165185;
        public static int WheelItemTextSize = 2131165186;
        public static int WheelMargins = 2131165187;

        private dimen() {
        }
    }

    public static final class id {
        public static int center = 2131362213;
        public static int left = 2131363342;
        public static int right = 2131364219;
        public static int wheel_date_picker_day = 2131365422;
        public static int wheel_date_picker_day_tv = 2131365423;
        public static int wheel_date_picker_month = 2131365424;
        public static int wheel_date_picker_month_tv = 2131365425;
        public static int wheel_date_picker_year = 2131365426;
        public static int wheel_date_picker_year_tv = 2131365427;

        private id() {
        }
    }

    public static final class layout {
        public static int view_wheel_date_picker = 2131559261;

        private layout() {
        }
    }

    public static final class string {
        public static int Day = 2131886081;
        public static int Month = 2131886083;
        public static int Year = 2131886107;

        private string() {
        }
    }

    public static final class styleable {
        public static int WheelPicker_wheel_atmospheric = 0;
        public static int WheelPicker_wheel_curtain = 1;
        public static int WheelPicker_wheel_curtain_color = 2;
        public static int WheelPicker_wheel_curved = 3;
        public static int WheelPicker_wheel_cyclic = 4;
        public static int WheelPicker_wheel_data = 5;
        public static int WheelPicker_wheel_indicator = 6;
        public static int WheelPicker_wheel_indicator_color = 7;
        public static int WheelPicker_wheel_indicator_size = 8;
        public static int WheelPicker_wheel_item_align = 9;
        public static int WheelPicker_wheel_item_space = 10;
        public static int WheelPicker_wheel_item_text_color = 11;
        public static int WheelPicker_wheel_item_text_size = 12;
        public static int WheelPicker_wheel_maximum_width_text = 13;
        public static int WheelPicker_wheel_maximum_width_text_position = 14;
        public static int WheelPicker_wheel_same_width = 15;
        public static int WheelPicker_wheel_selected_item_position = 16;
        public static int WheelPicker_wheel_selected_item_text_color = 17;
        public static int WheelPicker_wheel_visible_item_count = 18;
        public static int[] WheelPicker = {R.attr.wheel_atmospheric, R.attr.wheel_curtain, R.attr.wheel_curtain_color, R.attr.wheel_curved, R.attr.wheel_cyclic, R.attr.wheel_data, R.attr.wheel_indicator, R.attr.wheel_indicator_color, R.attr.wheel_indicator_size, R.attr.wheel_item_align, R.attr.wheel_item_space, R.attr.wheel_item_text_color, R.attr.wheel_item_text_size, R.attr.wheel_maximum_width_text, R.attr.wheel_maximum_width_text_position, R.attr.wheel_same_width, R.attr.wheel_selected_item_position, R.attr.wheel_selected_item_text_color, R.attr.wheel_visible_item_count};

        private styleable() {
        }
    }
}
