package inapp;

/**
 * 一个空助手类，该类不执行任何操作
 */
public abstract class EmptyHelper {
}
