/*
 * Colours the step titles step1 to stepN of a draft wizard by pushing a background colour and a
 * white font colour into each control's metadata.
 */
package kd.taxc.bdtaxr.common.taxdeclare.draft;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;

/**
 * 底稿向导的步骤条：步骤标题 step1..stepN 的底色标出当前步骤、已完成步骤和未开放步骤
 */
public class DraftStepsUtils {

    /** 当前步骤 */
    static final String FOCUS_COLOR = "#5582F3";
    /** 已完成（状态已到达，可点击进入）的步骤 */
    static final String DONE_COLOR = "#1BA854";
    /** 尚未开放的步骤 */
    static final String LOCKED_COLOR = "#B2B2B2";

    /**
     * @param totalSteps 步骤总数
     * @param focusPage 当前步骤，"0" 表示没有
     * @param status 底稿已到达的步骤，"0" 表示没有
     */
    public static void resetSteps(int totalSteps, String focusPage, String status, IFormView view) {
        // Both strings must be integers; a non-numeric value throws NumberFormatException.
        int focus = Integer.parseInt(focusPage);
        int reached = Integer.parseInt(status);
        for (int step = 1; step <= totalSteps; step++) {
            String color;
            // The focus check comes first, so a reached step that is also current shows the focus
            // colour: with focus 2 and status 3, steps 1 and 3 are done, step 2 is focused, and
            // steps 4 onward are locked.
            if (step == focus) {
                color = FOCUS_COLOR;
            } else if (step <= reached) {
                color = DONE_COLOR;
            } else {
                color = LOCKED_COLOR;
            }
            Map<String, Object> style = new HashMap<>(2);
            style.put("bc", color);
            style.put("fc", "#FFFFFF");
            Map<String, Object> metadata = new HashMap<>(1);
            metadata.put("s", style);
            view.updateControlMetadata("step" + step, metadata);
        }
    }
}
