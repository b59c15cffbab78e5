/*
 * Callback interface whose one method reports a finished refresh with a Boolean flag.
 */
package cn.tornenia.view.common.interf;

public interface OnRefreshListener {
    void onRefreshComepelte(Boolean navIsStatic);
}
