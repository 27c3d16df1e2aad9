package br.com.brarerio.example;

import br.com.brarerio.interfaces.Entity;

// An entity with no @Id: it gets no table, only a log line.
@Entity
public class Draft {
}
