/*
 * Holds one catalogue item as strings that the adapters build from '#'-split query rows. The price
 * string also serves as a status: IsFree and IsBought compare it with the two static markers, so a
 * null price makes both throw.
 */
package com.norbevia.mahboob;

public class Group {

    public String id;
    public String name;
    public String info;
    public String FileAsBase64;
    public String ImageAsBase64;
    public String sampleAsBase64;
    public String price;
    public int subjectImgId ;

    public static String FreeItem ="رایگان";
    public static String BoughteItem="-1";

    /**
     * The argument order differs from the field order: sample comes before image, and price comes
     * last before the image id.
     */
    public Group(String id, String name, String info, String file , String sample, String image, String price,int imgId){
        this.id = id;
        this.name = name;
        this.info = info;
        this.FileAsBase64= file;
        this.ImageAsBase64 = image;
        this.sampleAsBase64 = sample;
        this.price = price;
        this.subjectImgId=imgId;
    }

    public int GetImgId(){return this.subjectImgId;}
    public String GetId(){
        return this.id;
    }
    public String GetName(){
        return this.name;
    }
    public String GetInfo(){
        return this.info;
    }
    public String GetImage(){
        return this.ImageAsBase64;
    }
    public String GetFile(){
        return this.FileAsBase64;
    }
    public String GetSample(){
        return this.sampleAsBase64;
    }
    public String GetPrice(){
        return this.price;
    }

    /**
     * The match is exact and case-sensitive, so a price with extra spaces counts as neither free
     * nor bought.
     */
    public boolean IsFree(){
        if(GetPrice().equals(FreeItem )){
            return true;
        }
        else {
            return false;
        }
    }

    public boolean IsBought(){
        if(GetPrice().equals(BoughteItem)){
            return true;
        }
        else {
            return false;
        }
    }

}
