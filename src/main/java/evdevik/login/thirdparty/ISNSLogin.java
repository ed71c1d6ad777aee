package evdevik.login.thirdparty;

/**
 * 第三方網路登入的基底類別
 */
public class ISNSLogin
{
}
