package com.talveren.smarthome.entity;

/**
 * 小家电常量
 */
public class GreeElectricalLifeConstantEntity
{
    
    /**
     * 电子门锁开锁
     */
    public static final int UNLOCK=0;
    
    /**
     * 电子门锁关锁
     */
    public static final int LOCK=1;
    
    /**
     * 智能川菜机  模式
     */
    public static final class Mode
    {
        /** 关机指令 **/
        public static final int CLOSE=0;
        
        /** 增压模式 **/
        public static final int AIR=4;
        
        /** 睡眠模式 **/
        
        public static final int SLEEP=2;
        
        /** 自动模式 **/
        public static final int AUTO=1;
        
        /** 普通模式 **/
        public static final int NORMAL=3;
    }
    
    /**
     * 空气净化器 电源指令
     * 
     */
    public static final class Pow
    {
        /** 空气净化器 关机指令 **/
        public static final int OFF=0;
        
        /** 空气净化器 开机指令 **/
        public static final int ON=1;
    }
    
    /**
     * 空气净化器 显示模式指令
     * 
     */
    public static final class PM2P5
    {
        /** 空气净化器 pm25 关机指令 **/
        public static final int OFF=0;
        
        /** 空气净化器 pm25 开机指令 **/
        public static final int ON=1;
    }
    
    /** 电子门锁-状态开关 打开 **/
    public static final int BS_OPEN=0xAA;
    
    /** 电子门锁-状态开关 关闭 **/
    public static final int BS_CLOSE=0x55;
    
    /**
     * 智能川菜机 故障
     */
    public static class JSQError
    {
        
        /** 正常运行 **/
        public static final int normal=0xe0;
        
        /** 水箱提起 **/
        public static final int tank_lift=0xe1;
        
        /** 无水保护 **/
        public static final int noWater_protect=0xe2;
        
        /** 干烧保护 **/
        public static final int dry_protect=0xe3;
    }
    
    /**
     * 智能净水机 故障
     */
    public static class JSJError
    {
        
        /** 正常运行 **/
        public static final int normal=0x00;
        
        /** 通讯错误 **/
        public static final int communication_error=0x01;
        
        /** 跳胆错误 **/
        public static final int jumper_error=0x02;
        
        /** 缺水错误 **/
        public static final int ofWater_error=0x04;
    }
    
    /**
     * 智能川菜机 风速
     */
    public static class CSJWind
    {
        
        /** 自动风 **/
        public static final int auto_wind=0;
        
        /** 第一档风 **/
        public static final int low_wind=1;
        
        /** 第二档风 **/
        public static final int middle_wind=3;
        
        /** 第三档风 **/
        public static final int high_wind=5;
    }
    
    
    
    /**
     * 智能川菜机 烘干模式
     */
    public static class CSJDmod
    {
        
        /** 标准烘衣 **/
        public static final int normal_dry=0;
        
        /** 连续烘衣 **/
        public static final int continue_dry=1;
        
        /** 智能低温 **/
        public static final int intelligent_dry=2;
        
        /** 静音烘衣 **/
        public static final int mute_dry=3;
        
        /** 免烫烘衣 **/
        public static final int dry_cloth=4;
        
        /** 高层模式 **/
        public static final int upground_mod=5;
        
        /** 居家模式 **/
        public static final int living_mod=6;
        
        /** 卧室模式 **/
        public static final int bedroom_mod=7;
    }
    
    /**
     * 智能川菜机 干度
     */
    public static class CSJDwet
    {
        
        /** 20%湿度 **/
        public static final int wet20=0;
        
        /** 25%湿度 **/
        public static final int wet25=1;
        
        /** 30%湿度 **/
        public static final int wet30=2;
        
        /** 35%湿度 **/
        public static final int wet35=3;
        
        /** 40%湿度 **/
        public static final int wet40=4;
        
        /** 45%湿度 **/
        public static final int wet45=5;
        
        /** 50%湿度 **/
        public static final int wet50=6;
        
        /** 55%湿度 **/
        public static final int wet55=7;
        
        /** 60%湿度 **/
        public static final int wet60=8;
        
        /** 65%湿度 **/
        public static final int wet65=9;
        
        /** 70%湿度 **/
        public static final int wet70=10;
        
        /** 75%湿度 **/
        public static final int wet75=11;
        
        /** 80%湿度 **/
        public static final int wet80=12;
        
        /** 85%湿度 **/
        public static final int wet85=13;
        
        /** 90%湿度 **/
        public static final int wet90=14;
        
        /** 95%湿度 **/
        public static final int wet95=15;
    }
    
    /**
     * 通用启用指令
     */
    public static final int ENABLE=1;
    
    /**
     * 通用关闭指令
     */
    public static final int CLOSE=0;
    
    /**
     * 通用打开指令
     */
    public static final int OPEN=1;
    
    /**
     * 通用不启用指令
     */
    public static final int UN_ENABLE=0;
    
    /**
     * 修改定时指令
     */
    public static final String TIMER_UPDATE="updateT";
    
    /**
     * 添加定时指令
     */
    public static final String TIMER_ADD="setT";
    
    /**
     * 修改IFTTT指令
     */
    public static final String IFTTT_UPDATE="updateIFTTT";
    
    /**
     * 添加IFTTT指令
     */
    public static final String IFTTT_ADD="setIFTTT";
}
