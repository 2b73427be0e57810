// Stand-in for the JPush push SDK's alias callback, which no registry serves.
package cn.jpush.android.api;

public interface TagAliasCallback
{
}
