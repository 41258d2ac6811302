/*
 * A shared mutable flag that stays false until a holder sets it.
 */
package runtime;

/**
 * 一次性回复标记：置位后，共用它的回调与兜底任务都不再回复。
 */
public final class OnceFlag {
    public boolean done;
}
