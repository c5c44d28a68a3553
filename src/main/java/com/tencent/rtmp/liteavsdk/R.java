package com.tencent.rtmp.liteavsdk;

public final class R {
    private R() {
    }

    public final static class id {
        public static final int fill;
        public static final int none;

        static {

            fill = 2131230789;
            none = 2131230895;
        }

        private id() {
        }
    }

    public final static class string {
        public static final int N_A;
        public static final int TrackType_audio;
        public static final int TrackType_metadata;
        public static final int TrackType_subtitle;
        public static final int TrackType_timedtext;
        public static final int TrackType_unknown;
        public static final int TrackType_video;
        public static final int VideoView_ar_16_9_fit_parent;
        public static final int VideoView_ar_4_3_fit_parent;
        public static final int VideoView_ar_aspect_fill_parent;
        public static final int VideoView_ar_aspect_fit_parent;
        public static final int VideoView_ar_aspect_wrap_content;
        public static final int VideoView_ar_match_parent;
        public static final int VideoView_error_button;
        public static final int VideoView_error_text_invalid_progressive_playback;
        public static final int VideoView_error_text_unknown;
        public static final int VideoView_player_AndroidMediaPlayer;
        public static final int VideoView_player_IjkExoMediaPlayer;
        public static final int VideoView_player_IjkMediaPlayer;
        public static final int VideoView_player_none;
        public static final int VideoView_render_none;
        public static final int VideoView_render_surface_view;
        public static final int VideoView_render_texture_view;
        public static final int a_cache;
        public static final int app_name;
        public static final int bit_rate;
        public static final int close;
        public static final int exit;
        public static final int fps;
        public static final int ijkplayer_dummy;
        public static final int load_cost;
        public static final int media_information;
        public static final int mi__selected_audio_track;
        public static final int mi__selected_subtitle_track;
        public static final int mi__selected_video_track;
        public static final int mi_bit_rate;
        public static final int mi_channels;
        public static final int mi_codec;
        public static final int mi_frame_rate;
        public static final int mi_language;
        public static final int mi_length;
        public static final int mi_media;
        public static final int mi_pixel_format;
        public static final int mi_player;
        public static final int mi_profile_level;
        public static final int mi_resolution;
        public static final int mi_sample_rate;
        public static final int mi_stream_fmt1;
        public static final int mi_type;
        public static final int recent;
        public static final int sample;
        public static final int seek_cost;
        public static final int seek_load_cost;
        public static final int settings;
        public static final int show_info;
        public static final int tcp_speed;
        public static final int toggle_player;
        public static final int toggle_ratio;
        public static final int toggle_render;
        public static final int tracks;
        public static final int v_cache;
        public static final int vdec;

        static {
            N_A = 2131492870;
            TrackType_audio = 2131492873;
            TrackType_metadata = 2131492874;
            TrackType_subtitle = 2131492875;
            TrackType_timedtext = 2131492876;
            TrackType_unknown = 2131492877;
            TrackType_video = 2131492878;
            VideoView_ar_16_9_fit_parent = 2131492879;
            VideoView_ar_4_3_fit_parent = 2131492880;
            VideoView_ar_aspect_fill_parent = 2131492881;
            VideoView_ar_aspect_fit_parent = 2131492882;
            VideoView_ar_aspect_wrap_content = 2131492883;
            VideoView_ar_match_parent = 2131492884;
            VideoView_error_button = 2131492885;
            VideoView_error_text_invalid_progressive_playback = 2131492886;
            VideoView_error_text_unknown = 2131492887;
            VideoView_player_AndroidMediaPlayer = 2131492888;
            VideoView_player_IjkExoMediaPlayer = 2131492889;
            VideoView_player_IjkMediaPlayer = 2131492890;
            VideoView_player_none = 2131492891;
            VideoView_render_none = 2131492892;
            VideoView_render_surface_view = 2131492893;
            VideoView_render_texture_view = 2131492894;
            a_cache = 2131492895;
            app_name = 2131492935;
            bit_rate = 2131492938;
            close = 2131492940;
            exit = 2131492946;
            fps = 2131492951;
            ijkplayer_dummy = 2131492962;
            load_cost = 2131492964;
            media_information = 2131492969;
            mi__selected_audio_track = 2131492974;
            mi__selected_subtitle_track = 2131492975;
            mi__selected_video_track = 2131492976;
            mi_bit_rate = 2131492977;
            mi_channels = 2131492978;
            mi_codec = 2131492979;
            mi_frame_rate = 2131492980;
            mi_language = 2131492981;
            mi_length = 2131492982;
            mi_media = 2131492983;
            mi_pixel_format = 2131492984;
            mi_player = 2131492985;
            mi_profile_level = 2131492986;
            mi_resolution = 2131492987;
            mi_sample_rate = 2131492988;
            mi_stream_fmt1 = 2131492989;
            mi_type = 2131492990;
            recent = 2131493072;
            sample = 2131493080;
            seek_cost = 2131493085;
            seek_load_cost = 2131493086;
            settings = 2131493089;
            show_info = 2131493102;
            tcp_speed = 2131493109;
            toggle_player = 2131493139;
            toggle_ratio = 2131493140;
            toggle_render = 2131493141;
            tracks = 2131493142;
            v_cache = 2131493145;
            vdec = 2131493146;
        }

        private string() {
        }
    }
}
