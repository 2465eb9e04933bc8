/*
 * Adds a settable list of PlanAddDto to MyPlanBodyDto; both accessors pass the list reference
 * through.
 */
package com.calmenia.httplib.dto;


import java.util.List;

public class PlanSetBodyDto extends MyPlanBodyDto {
    private List<PlanAddDto> dtoList;

    public List<PlanAddDto> getDtoList() {
        return dtoList;
    }

    public void setDtoList(List<PlanAddDto> dtoList) {
        this.dtoList = dtoList;
    }
}
