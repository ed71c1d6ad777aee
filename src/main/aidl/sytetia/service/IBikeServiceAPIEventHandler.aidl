package sytetia.service;

/** Callbacks the bike service makes into a subscribed app. */
interface IBikeServiceAPIEventHandler {
    void OnConnectSucceed();
    void OnConnectFailed();
    void DisplayUI(int iUIType, int iParam, in String[] arszData);
    void UpdateUI(int iUIType, int iParam, in String[] arszData);
    void CloseUI(int iUIType);
}
