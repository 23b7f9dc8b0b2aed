package com.telratro.staff;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WConstants;
import com.telratro.constants.WEnums;

import java.util.ArrayList;
import java.util.List;

/**
 * Commands are owned when "commands_" plus the id holds a non-empty value; purchases and
 * purhchasesNum are parallel arrays.
 */
public class Main implements BillingProcessor.IBillingHandler {

    //Определяем лог для класса
    private static String LOG_TAG;

    //Контекст переданный из главного класса
    private Context ctx;

    //Покупатель
    public BillingProcessor billing;
    //Строки покупок
    public static String[] purhchases;
    //Строки номеров
    public static String[] purhchasesNum;

    //Число последней купленной команды - для локальной покупки через предложение
    public int buyedCommand = -1;

    //Цены
    public static String[] purhchasesPrices;

    public Main(Context context){

        ctx = context;

        //Определяем код лога для класса
        LOG_TAG = WConstants.LOG_TAG + getClass().getSimpleName();

        //Подключаем покупку
        billing = new BillingProcessor(context, ctx.getString(R.string.license_key), this);

        //Берем ресурсы строк покупок
        purhchases = ctx.getResources().getStringArray(R.array.purchases);

        //Получаем номера комманд
        purhchasesNum = ctx.getResources().getStringArray(R.array.purchases_num);

        //А также готовим массив под цены
        purhchasesPrices = new String[purhchases.length];

    }

    //Покупаем сразу все комманды
    public void buyAll(){
        if (billing != null) {
            billing.purchase((Activity) ctx, ctx.getString(R.string.buyall));
        }
    }

    public void buy(){
        if (MainActivity.buyer.billing != null) {
            // buyedCommand must have been set to 0 or more by buyCommands first, or indexing fails
            // at -1.
            MainActivity.buyer.billing.purchase((Activity)  ctx , purhchases[buyedCommand]);
        }
    }
    /**
     * Sets buyedCommand to the first index whose number matches skin and is not yet owned, or -1.
     */
    public void buyCommands(int skin){

        buyedCommand = -1;
        for(int i=0; i<purhchasesNum.length; i++){
            if(skin == Integer.parseInt(purhchasesNum[i]) && !checkCommand(Integer.parseInt(purhchasesNum[i]))) {
                buyedCommand = i;
                break;
            }
        }
    }

    //Проверка закончени ли все переводы
    public boolean checkAllCommands(){
        boolean rt = true;
        for(int i=0; i< WConstants.COMMANDS_COUNT; i++){
            if(!checkCommand(i)){
                rt = false;
                break;
            }
        }
        return rt;
    }

    //Проверка наличия команды по ID
    public boolean checkCommand(int id){
        return !MainActivity.sFun.getVar("commands_" + id).equals("");
    }

    //Функция для определения, переданные команды несут ли за собой достижения
    public void checkCommands(){

        //Сколько переводов есть
        int sk = 0;
        for(int i=0; i<MainActivity.commands.length; i++)if(checkCommand(i))sk++;

        //Если первый запуск, открываем стартовые команды
        int ga = Achieves.getAchieve(WEnums.AchieveTypes.OpenMessage);
        if(ga==0){
            for(int i=0; i<WConstants.START_COMMANDS_COUNT; i++) {
                Achieves.setAchieve(WEnums.AchieveTypes.OpenMessage);
                // On the first launch this grants the starting commands and raises the counter
                // once for each of them.
                setCommand(i);
            }
        }

        //Если текущее число команд больше записанного в достижениях
        else if(sk>ga){
            //Также при покупке устанавливаем достижение
            int sa = Achieves.setAchieve(WEnums.AchieveTypes.OpenMessage);

            if(sa>=0){
                //И кидаем достижение на экран
                Achieves.showAchieve(R.drawable.ach_01, MainActivity.achieveShare[sa]);
            }

        }

    }

    //Упрощенная функция покупки переводов
    public void setCommand(final int id){
        MainActivity.sFun.setVar("commands_" + id, "1");
    }

    //Проверка наличия записи по ID
    public boolean checkVoice(int id){
        return !MainActivity.sFun.getVar("voice_" + id).equals("");
    }

    //Функция для определения, переданые записи несут ли за собой достижения
    public void checkVoices(){

        //Сколько записей есть
        int sk = 0;
        for(int i=0; i<WConstants.RECORD_COUNT; i++)if(checkVoice(i))sk++;

        //Если первый запуск, открываем стартовые записи
        int ga = Achieves.getAchieve(WEnums.AchieveTypes.OpenVioce);
        if(ga==0){
            for(int i=0; i<WConstants.START_RECORD_COUNT; i++){
                Achieves.setAchieve(WEnums.AchieveTypes.OpenVioce);
                setVoice(i);
            }
        }

        //Если текущее число записей больше записанного в достижениях
        else if(sk>ga){
            //Также при покупке устанавливаем достижение
            int sa = Achieves.setAchieve(WEnums.AchieveTypes.OpenVioce);

            if(sa>=0){
                //И кидаем достижение на экран
                Achieves.showAchieve(R.drawable.ach_05, MainActivity.achieveShare[sa]);
            }

        }
    }

    //Упрощенная функция покупки записи
    public void setVoice(int id){
        MainActivity.sFun.setVar("voice_" + id, "1");
    }

    //Покупки не забываем
    public void onDestroyBuyer() {
        if (billing != null) {
            billing.release();
        }
    }

    public boolean onActivityResultBuyer(int requestCode, int resultCode, Intent data) {
        if (billing != null) {
            // It returns true when the billing library did not handle the result, which is the
            // opposite of the library's own flag.
            if (!billing.handleActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {

        //Если покупаем все записи
        if (productId.equals(ctx.getResources().getString(R.string.buyall)))
            for(int i = 0; i<WConstants.COMMANDS_COUNT; i++){
                setCommand(i);
                //Также при покупке устанавливаем достижение
                Achieves.setAchieve(WEnums.AchieveTypes.OpenMessage);

            }

        //Если конкретно записи
        if(buyedCommand>=0 && productId.equals(purhchases[buyedCommand]))setCommand(Integer.parseInt(purhchasesNum[buyedCommand]));

        //Выполняем обновление фрагмента
        checkCommands();
        MainActivity.fragment2.initViews();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        for (int i=0; i<purhchases.length; i++)
            if (billing.isPurchased(purhchases[i]))
                setCommand(Integer.parseInt(purhchasesNum[i]));

        //Если покупаем все записи
        if (billing.isPurchased(ctx.getResources().getString(R.string.buyall))) {
            for(int i = 0; i<WConstants.COMMANDS_COUNT; i++) {
                setCommand(i);
                Achieves.setAchieve(WEnums.AchieveTypes.OpenMessage);
            }
        }

        //Обновляем функцию достижений
        checkCommands();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        MainActivity.showToast(ctx, ctx.getString(R.string.unable_buy_ad));
    }

    @Override
    public void onBillingInitialized() {

        //проверяем уже купленное
        for (int i=0; i<purhchases.length; i++)
            if (billing.isPurchased(purhchases[i]))
                setCommand(Integer.parseInt(purhchasesNum[i]));

        //Создаем массив со списком покупок
        ArrayList<String> ars = new ArrayList<>();
        for (int i=0; i<purhchases.length; i++)ars.add(purhchases[i]);

        //А из магазина получаем список с описанием покупок
        List<SkuDetails> skuList = billing.getPurchaseListingDetails(ars);

        //Перебираем полученные покупки
        if(skuList!=null)
            for(int i=0; i<skuList.size(); i++)
                //С теми что есть у нас
                for(int j=0; j<purhchases.length; j++)
                    //И находим наши покупки
                    if(purhchases[j].equals(skuList.get(i).productId))
                        //В текст сохраняем
                        purhchasesPrices[j] = skuList.get(i).priceText.replace("₽", "р.");

        //Обновляем функцию достижений
        checkCommands();

    }
}
