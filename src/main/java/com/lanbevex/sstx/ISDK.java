package com.lanbevex.sstx;

/**
 * The calls Unity makes on the SDK activity.
 */
public interface ISDK {
    void Init();

    void Login();

    void Exit();

    void Pay(String str);

    void PopupDialog(String data);

    void ShieldPush(String isOpen);
}
