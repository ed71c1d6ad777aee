package sytetia.service;

import sytetia.service.IBikeServiceAPIEventHandler;

/** The bike service that the lobby app offers for the intent sytetia.service.BikeService. */
interface IBikeServiceAPI {
    int Subscribe(String packageName, String authKey, IBikeServiceAPIEventHandler handler);
    void CancelSubscribe(int iAccessCode);
    void ForceDisconnect();
    int GetTurnValue(int iAccessCode);
    int GetSpeedValue(int iAccessCode);
    int GetDeviceType();
    int GetHWMagnetResist(int iAccessCode);
    int GetButtonState(int iAccessCode);
    String GetBikeID(int iAccessCode);
    int GetWorkState(int iAccessCode);
    void SetMagnetResist(int iAccessCode, int iResist);
    void SWControlMagnetResist(int iAccessCode, boolean bEnable);
    String GetAccountData(int iAccessCode);
    void SaveAccountData(int iAccessCode, String szData);
    String GetMachineID(int iAccessCode);
}
