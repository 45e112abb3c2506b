/*
 * Holds a city area's combined name, city and area names, and their ids; the five-argument
 * constructor fills them once and getters read them, with no setters.
 */
package pt.rocket.framework.objects;

public class LocationCityArea {

    /**
     * With the no-argument constructor, cityArea, city and area stay null and both ids stay 0.
     */
    String cityArea = null;

    int areaId = 0;

    String city;
    String area;

    int cityId;

    public LocationCityArea(){

    }

    public LocationCityArea (String cityArea, int areaId, int cityId, String city, String area){
        this.cityArea = cityArea;
        this.areaId = areaId;
        this.city = city;
        this.area = area;
        this.cityId = cityId;
    }

    public String getCityArea (){
        return this.cityArea;
    }

    public String getCity(){
        return this.city;
    }

    public String getArea () {
        return this.area;
    }

    public int getAreaId(){
        return this.areaId;
    }

    public int getCityId(){
        return this.cityId;
    }
}
