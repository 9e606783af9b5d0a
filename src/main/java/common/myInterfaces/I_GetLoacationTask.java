/*
 * Callback contract receiving either a system error message or a position string.
 */
package common.myInterfaces;

public interface I_GetLoacationTask
{
    public void onSystemError(String _systemMsgError);
    public void onResult(String _position);
}
