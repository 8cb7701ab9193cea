/*
 * Rates subjective video quality from 1 to 5 using appended samples. getFpsStdDev finds the mean
 * and population standard deviation of fps over the recent samples, and getSubjectQuality grades
 * their ratio, lowering the grade when mean fps is low. The mean is kept in the shared field avg
 * as a side effect, so scoring reads it only after the deviation call.
 */
package com.baijiayun.bjyrtcsdk.Common;

import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 视频的主观感受质量
 */
class VideoQuality {
    private static final String TAG = "bjyrtc-VideoQuality";
    private class VideoInfo{
        double jitter = 0;
        float packetsLossRate;
        int width;
        int height;
        int fps;
        VideoInfo(double jitter, float packetsLossRate, int width, int height, int fps){
            this.jitter  = jitter;
            this.packetsLossRate = packetsLossRate;
            this.width = width;
            this.height = height;
            this.fps = fps;
        }
    }

    private ArrayList<VideoInfo> videoinfo_list = new ArrayList<VideoInfo>();
    /**
     * Number of newest samples used once more than this many follow the first 8.
     */
    private int fps_window = 30;
    private int totalPauseTimes = 0;
    private int frameJitterTimes = 0 ;
    private float avg;
    private int count;

    void addVideoInfo(double jitter, float packetsLossRate, int width, int height, int framerate){
        VideoInfo video = new VideoInfo(jitter, packetsLossRate, width, height, framerate);
        videoinfo_list.add(video);
    }

    public void setFpsWindow(int fps_window){
        this.fps_window = fps_window;
    }

    /**
     * 获取主观评分
     */
    int getSubjectQuality(){

        float stdDev =  getFpsStdDev();
        // Relies on getFpsStdDev having just refreshed avg. With 8 or fewer samples the deviation
        // stays at 10000, so unless avg exceeds 15625 the ratio reaches 0.64 and grade 1 results.
        float threshold = stdDev / avg;
        int gradeFps = 1;
        int gradeFps5 = 0;
        int gradeFps10 = 0;
        if(avg <= 10){
            gradeFps10 = 1;
        }
        if(avg <= 5){
            gradeFps5 = 1;
        }

        // Example: avg 8 and stdDev 0.8 give a ratio of 0.1, the IV band; avg at or below 10 sets
        // gradeFps10, so the result is 4 - 1 = 3.
        if(threshold < 0.06){
            return 5 - 2 * gradeFps10 - 2 * gradeFps5;//V
        }else if(threshold < 0.12){
            return 4 - gradeFps10 - 2 * gradeFps5;//IV
        }else if(threshold < 0.27){
            return  3 - gradeFps10 - gradeFps5;//III
        }else if(threshold < 0.64){
            return 2 - gradeFps5;//II
        }else if(threshold >= 0.64){
            return 1;//I
        }
        // Reached when the ratio is NaN, for instance when every fps in the window is 0, making 0
        // / 0.
        return 1;
    }

    public float getTotalPauseTimes(){
        return frameJitterTimes;
    }

    /**
     * 计算 fps 的标准差（跳过前 8 个采样，最多取最近 fps_window 个），同时更新平均值 avg
     */
    private float getFpsStdDev(){
        float stdDeviation = 10000;
        count = videoinfo_list.size();
        float sum = 0;
        int start = 8;
        // The first 8 samples are skipped; with count 20 and a window of 30 the else branch
        // averages indices 8 to 19, dividing by 12 rather than by n - 1.
        if(count - start > 0 && count - start >= fps_window){


            for(int i = fps_window; i > 0; i--){
                sum += videoinfo_list.get(count - i).fps;

            }

            avg = sum / fps_window;
            sum = 0;
            for(int i = fps_window; i > 0; i--){
                sum += Math.pow(videoinfo_list.get(count - i).fps - avg,2);

            }

            stdDeviation = (float) Math.sqrt(sum / fps_window);

        }else if(count - start > 0){

            for(int i = start; i < count; i++){
                sum += videoinfo_list.get(i).fps;
            }
            avg = sum / (count - start);
            sum = 0;
            for(int i = start; i < count; i++){
               sum += Math.pow(videoinfo_list.get(i).fps - avg,2);
            }
            stdDeviation = (float) Math.sqrt(sum / (count - start));

        }
        return stdDeviation;
    }

    private void getPauseTimes(float windowSum){
        int i = videoinfo_list.size() - 1;
        if( Math.abs((float) videoinfo_list.get(i).fps - videoinfo_list.get(i - 1).fps)
               > windowSum * 0.2F){
            frameJitterTimes++;

            Log.i(TAG, "frameJitterTimes: " + frameJitterTimes);
        }
    }

    /**
     * 对小数点后指定位数进行四舍五入
     * @param scale               位数
     */
    public static float roundToScale(float v, int scale) {
        // Going through Float.toString rounds the printed decimal rather than the binary value, so
        // 1.005f at scale 2 becomes 1.01 instead of 1.00.
        BigDecimal bd = new BigDecimal(Float.toString(v));
        return bd.setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }


}
