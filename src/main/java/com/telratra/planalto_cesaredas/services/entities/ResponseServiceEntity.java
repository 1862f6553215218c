/*
 * Bundles agenda and directory entities in two ArrayLists; both element types and ArrayList are
 * Serializable.
 */
package com.telratra.planalto_cesaredas.services.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class ResponseServiceEntity implements Serializable{

    public ArrayList<AgendaServiceEntity> agendaList;

    public ArrayList<DirectoryServiceEntity> directoryList;

}
