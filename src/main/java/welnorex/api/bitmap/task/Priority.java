/*
 * Priority levels in declared order: UI top/normal/low, default, then background top/normal/low.
 */
package welnorex.api.bitmap.task;

/**
 * Discription:优先级<br>
 */
public enum Priority {
    UI_TOP, UI_NORMAL, UI_LOW,
    DEFAULT,
    BG_TOP, BG_NORMAL, BG_LOW
}
